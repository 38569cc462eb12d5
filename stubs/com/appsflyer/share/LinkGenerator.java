package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.appsflyer.CreateOneLinkHttpTask;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer ad-tracking SDK's invite link builder. Without its link service the
 * link is built here: https://app.onelink.me/TEMPLATE?channel=..&campaign=..&KEY=VALUE..; with no
 * template id no link can be built and the listener gets onResponseError.
 */
public class LinkGenerator {
    private final String templateId;
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private String campaign;
    private String channel;

    LinkGenerator(String templateId) {
        this.templateId = templateId;
    }

    public LinkGenerator addParameter(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    public LinkGenerator setCampaign(String campaign) {
        this.campaign = campaign;
        return this;
    }

    public LinkGenerator setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    /**
     * Builds the link locally and calls the listener at once, whereas AppsFlyer's own generateLink
     * sends a request to its link service and answers later.
     */
    public void generateLink(Context ctx, CreateOneLinkHttpTask.ResponseListener listener) {
        if (TextUtils.isEmpty(templateId)) {
            listener.onResponseError("no onelink template id");
            return;
        }
        Uri.Builder link = Uri.parse("https://app.onelink.me/").buildUpon().appendPath(templateId);
        if (channel != null) {
            link.appendQueryParameter("channel", channel);
        }
        if (campaign != null) {
            link.appendQueryParameter("campaign", campaign);
        }
        for (Map.Entry<String, String> p : parameters.entrySet()) {
            link.appendQueryParameter(p.getKey(), p.getValue());
        }
        listener.onResponse(link.build().toString());
    }
}
