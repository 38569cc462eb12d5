package com.appsflyer.share;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

/** Stand-in for the AppsFlyer ad-tracking SDK: starts an invite link on the template id set in AppsFlyerLib. */
public class ShareInviteHelper {
    public static LinkGenerator generateInviteUrl(Context ctx) {
        return new LinkGenerator(AppsFlyerLib.getInstance().getAppInviteOneLink());
    }
}
