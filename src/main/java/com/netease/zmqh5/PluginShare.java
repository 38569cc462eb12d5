/*
 * Turns the game's share calls into ShareInfo objects for the SDK's ntShare, and sends the SDK's
 * outcome back through the listener set in onCreate. Image shares and album saves both use write
 * to decode a base64 string into a file first. A failed decode ends an image share early with code
 * 2, and the SDK is never reached. An album save asks the media scanner to index a written file,
 * and it reports success and path in either case.
 */
package com.netease.zmqh5;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.netease.ntunisdk.base.OnShareEndListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares through the UniSDK's share: args [type, platform, title, text, base64 image or link].
 * The result goes to the game as "onShareEnd" {"success": 1 or 0, "code"}; a saved image as
 * "onSaveImg" {"success": 1 or 0, "path"}.
 */
public class PluginShare extends Plugin {

    public PluginShare() {
        super("share");
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // Set before any share call can arrive, so the doShare methods depend on this listener to
        // report back; every ntShare outcome goes out as onShareEnd.
        SdkMgr.getInst().setShareListener(new OnShareEndListener() {
            @Override
            public void onShareEnd(boolean success, int code) {
                sendShareCallback(success, code);
            }
        });
    }

    public boolean hasPlatform(int t) {
        return SdkMgr.getInst().hasPlatform(t);
    }

    public void sendShareCallback(boolean ok, int code) {
        try {
            JSONObject data = new JSONObject();
            data.put("success", ok ? 1 : 0);
            data.put("code", code);
            sendToJS("onShareEnd", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills in the fields shared by all share types from args positions 1 to 3. optInt and
     * optString give 0 and "" for missing entries instead of throwing. Position 0 is not read here
     * because the caller passes the type.
     */
    private ShareInfo shareInfo(String type, JSONArray args) {
        ShareInfo info = new ShareInfo();
        info.setType(type);
        info.setShareChannel(args.optInt(1));
        info.setTitle(args.optString(2));
        info.setText(args.optString(3));
        return info;
    }

    public void doShareImg(JSONArray args) {
        ShareInfo info = shareInfo(ShareInfo.TYPE_IMAGE, args);
        // All image shares use this one cache file, so each image share overwrites the one before.
        File file = new File(activity.getCacheDir(), "share.png");
        if (!write(args.optString(4), file)) {
            // Code 2 is this plugin's own value for an image that could not be decoded or written.
            // It is sent in the same shape as the SDK's result.
            sendShareCallback(false, 2);
            return;
        }
        info.setImage(file.getAbsolutePath());
        SdkMgr.getInst().ntShare(info);
    }

    public void doShareText(JSONArray args) {
        SdkMgr.getInst().ntShare(shareInfo(ShareInfo.TYPE_TEXT_ONLY, args));
    }

    public void doShareLink(JSONArray args) {
        ShareInfo info = shareInfo(ShareInfo.TYPE_LINK, args);
        // In a link share, position 4 holds the link; in an image share, the same position holds
        // the base64 data.
        info.setLink(args.optString(4));
        SdkMgr.getInst().ntShare(info);
    }

    /** Opens the page args[0]. */
    public void doOpenFacebookCommunity(JSONArray args) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(args.optString(0))));
    }

    /** Saves the image in Pictures (albumType 0) or DCIM (1) and adds it to the album. */
    public void saveBase64str(String base64, String filename, int albumType) {
        // albumType 1 picks DCIM, and every other value, not only 0, picks Pictures.
        File dir = Environment.getExternalStoragePublicDirectory(
                albumType == 1 ? Environment.DIRECTORY_DCIM : Environment.DIRECTORY_PICTURES);
        File file = new File(dir, filename);
        boolean ok = write(base64, file);
        if (ok) {
            // Only a file that was written is scanned, but the path is reported even when the
            // write fails.
            MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
        }
        try {
            JSONObject data = new JSONObject();
            data.put("success", ok ? 1 : 0);
            data.put("path", file.getAbsolutePath());
            sendToJS("onSaveImg", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Decodes base64 (a data URL's prefix is skipped) into file. */
    private static boolean write(String base64, File file) {
        try {
            // Everything up to and including the first comma is dropped. With no comma, indexOf
            // gives -1, so the whole string is decoded. For "data:image/png;base64,AAAA", only
            // "AAAA" is decoded. Bad base64 throws IllegalArgumentException, which is caught below
            // and returned as false.
            byte[] data = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
            // The return value of mkdirs is not checked, so a directory that cannot be made shows
            // up as an IOException when the stream opens.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            return true;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
