package com.netease.zmqh5;

import android.content.Context;

/**
 * The client's words, read from the app's string resources. The client hands it a context when it
 * starts.
 */
public class Lang {
    public static final int key_permission_desc = R.string.key_permission_desc;
    public static final int key_confirm = R.string.key_confirm;

    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static String getWord(int key) {
        return context.getString(key);
    }
}
