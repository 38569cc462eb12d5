/*
 * Exercises the game's UniSDK calls end to end. Each test builds the Client activity and sends a
 * call with JSON-array args through the runtime. It then checks one of four things: the newest
 * message of a name sent back to the game, the string properties SdkMgr keeps, the WebView added
 * over the content view, or the lines logged under the UniSDK tag.
 */
package com.netease.zmqh5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.netease.ntunisdk.base.SdkMgr;

import org.egret.runtime.EgretRuntime;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginUniSDKTest {
    private Client client;
    private EgretRuntime game;

    /**
     * Runs before each test, so that each test reaches the SDK through SdkMgr.getInst() and the
     * game through EgretRuntime.current() after a fresh setup.
     */
    @Before
    public void start() {
        client = Robolectric.buildActivity(Client.class).setup().get();
        game = EgretRuntime.current();
    }

    private String call(String name, String args) throws Exception {
        return game.callNative(name, args);
    }

    /**
     * Parses the newest message of that name; with none sent, get(-1) throws and the test fails.
     */
    private JSONObject last(String name) throws Exception {
        List<String> sent = game.messages(name);
        return new JSONObject(sent.get(sent.size() - 1));
    }

    /**
     * Counts captured log lines under the UniSDK tag that contain the text; counts add up over
     * every activity built in the same test.
     */
    private long logs(String part) {
        return ShadowLog.getLogsForTag("UniSDK").stream().filter(l -> l.msg.contains(part)).count();
    }

    /**
     * Searches only the direct children of the content view, where SdkMgr.ntOpenWebView adds its
     * WebView, and gives null once ntCloseWebView has removed it.
     */
    private String webUrl() {
        ViewGroup content = client.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof WebView) {
                return shadowOf((WebView) content.getChildAt(i)).getLastLoadedUrl();
            }
        }
        return null;
    }

    @Test
    public void loginThenLogout() throws Exception {
        // Login answers code 0 with the udid as uid, because SdkMgr.ntLogin signs in with
        // getUdid(); after logout, getLoginUid() must be null again.
        call("loginRequest", "[]");
        JSONObject login = last("onLoginDone");
        assertEquals(0, login.getInt("code"));
        assertEquals(SdkMgr.getInst().getUdid(), login.getString("uid"));
        assertEquals("official", login.getString("channel"));
        call("tryLogout", "[]");
        assertEquals(0, last("onLogoutDone").getInt("code"));
        assertNull(SdkMgr.getInst().getLoginUid());
    }

    @Test
    public void guestBind() throws Exception {
        call("tryGuestBind", "[]");
        assertEquals(0, last("onGuestBindDone").getInt("code"));
    }

    @Test
    public void setLoginToken() throws Exception {
        call("setLoginToken", "[\"tok\"]");
        assertEquals("tok", SdkMgr.getInst().getPropStr("LOGIN_TOKEN"));
    }

    @Test
    public void userCenterAndCompactView() throws Exception {
        call("userCenterRequest", "[]");
        // The user center loads USER_CENTER_URL; setCompactUrl then sets COMPACT_URL, and
        // userCompactRequest loads it into the same WebView, because ntOpenWebView reuses an
        // existing one.
        assertEquals("https://127.0.0.1/unisdk/user_center", webUrl());
        call("setCompactUrl", "[\"https://127.0.0.1/c\"]");
        call("userCompactRequest", "[true]");
        assertEquals("https://127.0.0.1/c", webUrl());
    }

    @Test
    public void qrCodeScannerAnswersCancelled() throws Exception {
        // SdkMgr.ntPresentQRCodeScanner always answers 1, meaning cancelled.
        call("openQRCodeScanner", "[]");
        assertEquals(1, last("onQRCodeScanDone").getInt("code"));
    }

    @Test
    public void uploadUserInfo() throws Exception {
        // Each field of the object is expected to become an SDK string property, with the number 7
        // read back as the string "7".
        call("uploadUserInfo", "[{\"USERINFO_NAME\":\"hero\",\"USERINFO_GRADE\":7}]");
        assertEquals("hero", SdkMgr.getInst().getPropStr("USERINFO_NAME"));
        assertEquals("7", SdkMgr.getInst().getPropStr("USERINFO_GRADE"));
    }

    @Test
    public void paymentsStayUnpaid() throws Exception {
        // ntCheckOrder always leaves orders unpaid; the two-item cart gives one onOrderCheckDone
        // message per item, so there are 1 + 2 = 3 messages and the last one is for b.
        call("paymentRequest", "[\"gem60\",2]");
        JSONObject order = last("onOrderCheckDone");
        assertEquals("gem60", order.getString("productId"));
        assertEquals(2, order.getInt("count"));
        assertFalse(order.getBoolean("paid"));
        call("payByGoodscart", "[[{\"productId\":\"a\"},{\"productId\":\"b\",\"count\":3}]]");
        List<String> sent = game.messages("onOrderCheckDone");
        assertEquals(3, sent.size());
        for (String s : sent) {
            assertFalse(new JSONObject(s).getBoolean("paid"));
        }
        assertEquals("b", last("onOrderCheckDone").getString("productId"));
    }

    @Test
    public void customerServiceView() throws Exception {
        // The token is appended as a token query parameter to CUSTOMER_SERVICE_URL; closing
        // removes the WebView, so webUrl() finds none.
        call("setCustomerServiceToken", "[\"t1\"]");
        call("openCustomerServiceView", "[]");
        assertEquals("https://127.0.0.1/unisdk/customer_service?token=t1", webUrl());
        call("closeCustomerServiceView", "[]");
        assertNull(webUrl());
    }

    @Test
    public void webView() throws Exception {
        call("ntOpenWebView", "[\"https://127.0.0.1/news\"]");
        assertEquals("https://127.0.0.1/news", webUrl());
        call("ntCloseWebView", "[]");
        assertNull(webUrl());
    }

    @Test
    public void uelogAndUpdateResLog() throws Exception {
        call("uploadUelog", "[{\"type\":\"battle\"}]");
        // Both calls are expected to write one UniSDK log line each, with argument 2 appearing as
        // the step of a Client_UpdateRes entry.
        call("sendUpdateResLog", "[2]");
        assertEquals(1, logs("uelog: {\"type\":\"battle\"}"));
        assertEquals(1, logs("{\"type\":\"Client_UpdateRes\",\"step\":2}"));
    }

    @Test
    public void installLogOnceOnCreateLogEachStart() {
        // A second activity in the same test: the install entry must still appear once, while the
        // create entry appears once per activity, giving 2.
        Robolectric.buildActivity(Client.class).setup();
        assertEquals(1, logs("Client_Install"));
        assertEquals(2, logs("Client_onCreate"));
    }

    @Test
    public void gameId() throws Exception {
        // getGameID answers through the return value of callNative rather than through a message.
        assertEquals("h5game", new JSONObject(call("getGameID", "[]")).getString("game_id"));
    }

    @Test
    public void sdkUdidIsKept() throws Exception {
        // The udid sent back must be stored as the runtime's sdkUdid value and stay the same after
        // a new activity, since SdkMgr.getUdid keeps it in shared preferences.
        call("getSdkUdid", "[]");
        String udid = last("sendSdkUdid").getString("udid");
        assertEquals(udid, game.getValue("sdkUdid"));
        Robolectric.buildActivity(Client.class).setup();
        EgretRuntime.current().callNative("getSdkUdid", "[]");
        assertEquals(udid, EgretRuntime.current().getValue("sdkUdid"));
    }

    @Test
    public void appInfo() throws Exception {
        call("getAppInfo", "[]");
        JSONObject info = last("setAppInfo");
        assertEquals(Build.MODEL, info.getString("device_model"));
        assertEquals("android", info.getString("os_name"));
        assertEquals(Build.VERSION.RELEASE, info.getString("os_ver"));
        // No display cutout is expected here, so the flag and all four cutout fields must be 0;
        // summing them checks all four in one assert.
        assertEquals(0, info.getInt("hasCutout"));
        assertEquals(0, info.getInt("cw") + info.getInt("ch") + info.getInt("cr") + info.getInt("cb"));
        assertEquals(client.getResources().getDisplayMetrics().widthPixels, info.getInt("w"));
        assertEquals(client.getResources().getDisplayMetrics().heightPixels, info.getInt("h"));
        JSONObject channel = last("setAppChannel");
        assertEquals("official", channel.getString("appChannel"));
        assertEquals("official", channel.getString("loginChannel"));
    }

    @Test
    public void propsReadBack() throws Exception {
        // These setters are expected to store under UNISDK_JF_GAS3_URL and COMPACT_URL, and
        // setSdkPropStr under the key it is given.
        call("setSDKJFGas3Url", "[\"https://127.0.0.1/gas\"]");
        call("setCompactUrl", "[\"https://127.0.0.1/c\"]");
        call("setSdkPropStr", "[\"K\",\"v\"]");
        SdkMgr mgr = SdkMgr.getInst();
        assertEquals("https://127.0.0.1/gas", mgr.getPropStr("UNISDK_JF_GAS3_URL"));
        assertEquals("https://127.0.0.1/c", mgr.getPropStr("COMPACT_URL"));
        assertEquals("v", mgr.getPropStr("K"));
    }

    @Test
    public void trackCustomEvent() throws Exception {
        // The second argument is a JSON string inside the JSON array, so its quotes are escaped
        // twice, once for Java and once for the array.
        call("ntTrackCustomEvent", "[\"e1\",\"{\\\"n\\\":1}\"]");
        assertEquals(1, logs("event: e1 {\"n\":1}"));
    }

    @Test
    public void generateOneLinkReachesAppsflyerAndAnswers() throws Exception {
        call("execSdkExtendFunc", "[\"{\\\"methodId\\\":\\\"generateOneLink\\\",\\\"channel\\\":\\\"appsflyer\\\","
                + "\\\"onelinkTemplateId\\\":\\\"T1\\\",\\\"linkCampaign\\\":\\\"spring\\\",\\\"linkParams\\\":{\\\"uid\\\":5}}\"]");
        JSONObject r = last("onExtendFuncCall");
        assertEquals(200, r.getInt("onelinkCbCode"));
        assertEquals("generateOneLink", r.getString("methodId"));
        assertEquals("https://app.onelink.me/T1?campaign=spring&uid=5", r.getString("onelink"));
        // An empty template id and a channel other than appsflyer must both send nothing, so the
        // message count stays at 1.
        call("execSdkExtendFunc", "[\"{\\\"methodId\\\":\\\"generateOneLink\\\",\\\"channel\\\":\\\"appsflyer\\\",\\\"onelinkTemplateId\\\":\\\"\\\"}\"]");
        call("execSdkExtendFunc", "[\"{\\\"methodId\\\":\\\"generateOneLink\\\",\\\"channel\\\":\\\"other\\\",\\\"onelinkTemplateId\\\":\\\"T1\\\"}\"]");
        assertEquals(1, game.messages("onExtendFuncCall").size());
        // With no channel named, SdkMgr.ntExtendFunc passes the json to every channel, so the
        // appsflyer one still answers; with no campaign or params, the link is bare.
        call("execSdkExtendFunc", "[\"{\\\"methodId\\\":\\\"generateOneLink\\\",\\\"onelinkTemplateId\\\":\\\"T2\\\"}\"]");
        assertEquals("https://app.onelink.me/T2", last("onExtendFuncCall").getString("onelink"));
    }

    @Test
    public void appsflyerInitAnswersZero() throws Exception {
        // Setup is expected to init the channels, and their answer must reach the game as
        // onSdkInitFinish with code 0.
        call("JSNativeBridgeSetup", "[]");
        assertEquals(0, last("onSdkInitFinish").getInt("code"));
    }
}
