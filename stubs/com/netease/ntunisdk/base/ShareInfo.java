/*
 * Holds a share request's type, channel, title, text, link and image as plain fields with no
 * checks; the TYPE constants are values for type.
 */
package com.netease.ntunisdk.base;

/** Stand-in for the UniSDK sign-in/payment SDK: what to share (type, platform, title, text, link, image file path). */
public class ShareInfo {
    public static final String TYPE_IMAGE = "TYPE_IMAGE";
    public static final String TYPE_TEXT_ONLY = "TYPE_TEXT_ONLY";
    public static final String TYPE_LINK = "TYPE_LINK";

    private String type;
    private int shareChannel;
    private String title;
    private String text;
    private String link;
    private String image;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getShareChannel() {
        return shareChannel;
    }

    public void setShareChannel(int shareChannel) {
        this.shareChannel = shareChannel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
