package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the UniSDK sign-in/payment SDK, whose service cannot be had here. It keeps the
 * SDK's string properties (first values from assets/unisdk_settings.json), a udid made once per
 * install, the features and share platforms that the settings file lists, and the channel
 * plug-ins the file names. Sign-in and guest bind answer success for a local account; payment
 * always answers unpaid; logs go to logcat; its views are one WebView over the activity; a share
 * goes to Android's share chooser. Results go to the listeners the app sets.
 */
public class SdkMgr {
    private static final String TAG = "UniSDK";
    public static final String SETTINGS = "unisdk_settings.json";

    private static SdkMgr inst;

    private final Activity activity;
    private final Map<String, String> props = new HashMap<>();
    private final Set<String> features = new HashSet<>();
    private final Set<Integer> sharePlatforms = new HashSet<>();
    private final List<SdkBase> channels = new ArrayList<>();
    private OnLoginDoneListener loginListener;
    private OnLogoutDoneListener logoutListener;
    private OnGuestBindListener guestBindListener;
    private OnOrderCheckListener orderCheckListener;
    private OnExtendFuncListener extendFuncListener;
    private OnCodeScannerListener codeScannerListener;
    private OnShareEndListener shareListener;
    private String loginUid;
    private String loginSession;
    private WebView webView;

    private SdkMgr(Activity activity) {
        this.activity = activity;
    }

    /** Reads the settings file and creates the channels it names. */
    public static void init(Activity activity) {
        SdkMgr mgr = new SdkMgr(activity);
        try (InputStream in = activity.getAssets().open(SETTINGS)) {
            JSONObject settings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            JSONObject props = settings.getJSONObject("props");
            for (java.util.Iterator<String> it = props.keys(); it.hasNext(); ) {
                String key = it.next();
                mgr.props.put(key, props.getString(key));
            }
            JSONArray list = settings.getJSONArray("features");
            for (int i = 0; i < list.length(); i++) {
                mgr.features.add(list.getString(i));
            }
            list = settings.getJSONArray("share_platforms");
            for (int i = 0; i < list.length(); i++) {
                mgr.sharePlatforms.add(list.getInt(i));
            }
            list = settings.getJSONArray("channels");
            for (int i = 0; i < list.length(); i++) {
                SdkBase channel = (SdkBase) Class.forName(list.getString(i))
                        .getConstructor(Context.class).newInstance(activity);
                channel.mgr = mgr;
                mgr.channels.add(channel);
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "settings: " + e);
        }
        inst = mgr;
    }

    public static SdkMgr getInst() {
        return inst;
    }

    public static void destroyInst() {
        inst = null;
    }

    public void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public String getPropStr(String key) {
        return props.get(key);
    }

    public boolean hasFeature(String key) {
        return features.contains(key);
    }

    public String getPlatform() {
        return "android";
    }

    /** Made on the first call after install, then kept. */
    public String getUdid() {
        SharedPreferences prefs = activity.getSharedPreferences("unisdk", 0);
        String udid = prefs.getString("udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            prefs.edit().putString("udid", udid).commit();
        }
        return udid;
    }

    public void setLoginListener(OnLoginDoneListener l) {
        loginListener = l;
    }

    public void setLogoutListener(OnLogoutDoneListener l) {
        logoutListener = l;
    }

    public void setGuestBindListener(OnGuestBindListener l) {
        guestBindListener = l;
    }

    public void setOrderCheckListener(OnOrderCheckListener l) {
        orderCheckListener = l;
    }

    public void setExtendFuncListener(OnExtendFuncListener l) {
        extendFuncListener = l;
    }

    public void setCodeScannerListener(OnCodeScannerListener l) {
        codeScannerListener = l;
    }

    public void setShareListener(OnShareEndListener l) {
        shareListener = l;
    }

    /** Inits every channel; each answer goes to the listener. */
    public void ntInit(OnFinishInitListener listener) {
        for (SdkBase channel : channels) {
            channel.init(listener);
        }
    }

    /** The stand-in signs in to a local account kept with the udid. */
    public void ntLogin() {
        loginUid = getUdid();
        loginSession = UUID.randomUUID().toString();
        loginListener.loginDone(0);
    }

    public void ntLogout() {
        loginUid = null;
        loginSession = null;
        logoutListener.logoutDone(0);
    }

    public String getLoginUid() {
        return loginUid;
    }

    public String getLoginSession() {
        return loginSession;
    }

    /** The stand-in's guest account is bound as it is. */
    public void ntGuestBind() {
        guestBindListener.guestBindDone(0);
    }

    /** There is no billing here: the order gets an id and stays unpaid. */
    public void ntCheckOrder(OrderInfo order) {
        order.setOrderId(UUID.randomUUID().toString());
        order.setPaid(false);
        orderCheckListener.orderCheckDone(order);
    }

    public void ntUpLoadUserInfo() {
        for (SdkBase channel : channels) {
            channel.upLoadUserInfo();
        }
    }

    /** There is no camera scanner here: the scan answers as cancelled (1). */
    public void ntPresentQRCodeScanner(String params) {
        codeScannerListener.scannerDone(1, "");
    }

    public void ntUpLoadUelog(String json) {
        UniSdkUtils.i(TAG, "uelog: " + json);
    }

    public void ntTrackCustomEvent(String eid, String data) {
        UniSdkUtils.i(TAG, "event: " + eid + " " + data);
    }

    /** The account page, at USER_CENTER_URL. */
    public void ntOpenManager() {
        ntOpenWebView(getPropStr("USER_CENTER_URL"));
    }

    public void ntShowCompactView(boolean hideOthers) {
        UniSdkUtils.d(TAG, "compact view, hideOthers " + hideOthers);
        ntOpenWebView(getPropStr("COMPACT_URL"));
    }

    /** The customer service page, at CUSTOMER_SERVICE_URL with the token. */
    public void ntOpenCustomerService() {
        String token = getPropStr("CUSTOMER_SERVICE_TOKEN");
        ntOpenWebView(Uri.parse(getPropStr("CUSTOMER_SERVICE_URL")).buildUpon()
                .appendQueryParameter("token", token == null ? "" : token).toString());
    }

    public void ntOpenWebView(String url) {
        if (webView == null) {
            webView = new WebView(activity);
            activity.addContentView(webView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        webView.loadUrl(url);
    }

    public void ntCloseWebView() {
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    /** The stand-in has no exit view of its own. */
    public void ntOpenExitView() {
        UniSdkUtils.w(TAG, "no exit view");
    }

    /** Gives the json to the channel it names, or to every channel when it names none. */
    public void ntExtendFunc(String json) {
        String name = "";
        try {
            name = new JSONObject(json).optString("channel");
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "extendFunc: " + e);
        }
        for (SdkBase channel : channels) {
            if (name.isEmpty() || name.equals(channel.getChannel())) {
                channel.extendFunc(json);
            }
        }
    }

    void extendFuncCall(String json) {
        extendFuncListener.extendFuncCall(json);
    }

    public boolean hasPlatform(int platform) {
        return sharePlatforms.contains(platform);
    }

    /** Hands the share to Android's share chooser; a platform not in the settings file fails with code 1. */
    public void ntShare(ShareInfo info) {
        if (!hasPlatform(info.getShareChannel())) {
            shareListener.onShareEnd(false, 1);
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, info.getTitle());
        try {
            if (ShareInfo.TYPE_IMAGE.equals(info.getType())) {
                send.setType("image/*");
                send.putExtra(Intent.EXTRA_STREAM, toMediaStore(new File(info.getImage())));
            } else {
                send.setType("text/plain");
                String text = info.getText() == null ? "" : info.getText();
                if (ShareInfo.TYPE_LINK.equals(info.getType())) {
                    text = (text + " " + info.getLink()).trim();
                }
                send.putExtra(Intent.EXTRA_TEXT, text);
            }
            activity.startActivity(Intent.createChooser(send, info.getTitle()));
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "share: " + e);
            shareListener.onShareEnd(false, 2);
            return;
        }
        shareListener.onShareEnd(true, 0);
    }

    /** Copies the image into the shared pictures so that other apps may read it. */
    private Uri toMediaStore(File image) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, image.getName());
        ContentResolver resolver = activity.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (InputStream in = new FileInputStream(image); OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return uri;
    }
}
