/*
 * Robolectric tests for the Client activity and the native calls the game makes through
 * EgretRuntime. Each test starts from a freshly set up activity, its root FrameLayout and the
 * runtime that became current. call() invokes a native function and then idles the main looper so
 * that any UI work it posted has run; last() parses the newest message of one name that was sent
 * back to the game. The tests cover plugin registration, the launch view, battery and network
 * broadcasts, the first-launch dialog, the back key, switchToEgret, the on-screen keyboard,
 * brightness, key values, device info, system UI flags and the cache.
 */
package com.netease.zmqh5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.netease.appdump.AppDump;

import org.egret.runtime.EgretRuntime;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    private ActivityController<Client> ctl;
    private Client client;
    private FrameLayout root;
    private EgretRuntime game;

    @Before
    public void start() {
        // setup() drives create, start and resume, so the plugins, the launch view and the game
        // view exist before each test.
        ctl = Robolectric.buildActivity(Client.class).setup();
        client = ctl.get();
        root = client.getRootLayout();
        game = EgretRuntime.current();
    }

    private String call(String function, String args) throws Exception {
        String reply = game.callNative(function, args);
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    /**
     * messages(name) is read in the order the messages were sent; the newest one is parsed, and a
     * name with no messages throws.
     */
    private JSONObject last(String name) throws Exception {
        List<String> sent = game.messages(name);
        return new JSONObject(sent.get(sent.size() - 1));
    }

    private View launchView() {
        return ((PluginLaunchView) client.getPlugin("Launch")).getGLView();
    }

    @Test
    public void startShowsLaunchViewLoadsGameAndSendsBatteryAndNetwork() throws Exception {
        // Every one of these nine plugin names must be registered once the activity is set up.
        for (String name : new String[]{"UniSDK", "Egret", "Launch", "AppDump", "Permission", "NgPush", "NgVoice", "share", "AntiCheat"}) {
            assertNotNull(name, client.getPlugin(name));
        }
        assertSame(root, launchView().getParent());
        assertSame(root, game.getView().getParent());
        assertTrue(game.isLoaded());
        // The level is sent as a percentage of the scale: 37 of 50 gives 74.
        client.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 37)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, 2));
        client.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(74, last("batteryLevelDidChanged").getInt("level"));
        assertEquals(2, last("batteryStateDidChanged").getInt("state"));
        // The state sent to the game is the type of the active network.
        int type = ((ConnectivityManager) client.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getType();
        assertEquals(type, last("networkStateDidChanged").getInt("state"));
    }

    @Test
    public void firstLaunchStorageDialogStartsLauncherAndShowsOnce() {
        // This dialog was shown by the setup in start(); its negative button is hidden, so the
        // user can only accept.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(client.getString(R.string.key_permission_desc), shadowOf(dialog).getMessage());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertSame(game, EgretRuntime.current());
        assertSame(root, game.getView().getParent());
        // A second activity shows no new dialog, because the latest one is still the old one, yet
        // it creates its own runtime.
        Robolectric.buildActivity(Client.class).setup();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertNotSame(game, EgretRuntime.current());
    }

    @Test
    public void backKeyGoesToGame() {
        // The back key is consumed and forwarded to the game as an empty JSON object, and the
        // activity keeps running.
        assertTrue(client.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("[{}]", game.messages("onNativeBackKeyDown").toString());
        assertFalse(client.isFinishing());
    }

    @Test
    public void switchToEgretRemovesLaunchViewAndStopsLoadAlerts() throws Exception {
        // Before switchToEgret the dump report carries an activate= entry, and a failed page load
        // raises an alert whose positive button reloads.
        assertTrue(read(AppDump.writeReport("t", "")).contains("activate="));
        game.load("game/missing.html");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // reload, which fails again
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // After the switch the launch view is detached, the report loses activate=, and a further
        // load failure raises no new alert.
        call("switchToEgret", "[]");
        assertNull(launchView().getParent());
        assertFalse(read(AppDump.writeReport("t", "")).contains("activate="));
        game.load("game/missing.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());
        // The switch sends one visibility message; pausing sends hidden:true as the second, a
        // repeat switch sends the third, and resuming sends hidden:false.
        assertEquals(1, game.messages("nativeVisibleChange").size());
        ctl.pause();
        assertEquals("{\"hidden\":true}", game.messages("nativeVisibleChange").get(1));
        call("switchToEgret", "[]");
        assertEquals(3, game.messages("nativeVisibleChange").size());
        ctl.resume();
        assertFalse(last("nativeVisibleChange").getBoolean("hidden"));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void keyboardSendsTypedTextAndScrollsAboveKeyboard() throws Exception {
        InputMethodManager imm = (InputMethodManager) client.getSystemService(Context.INPUT_METHOD_SERVICE);
        call("openKeyboard", "[\"hi\",\"center\",10,500,200,40,20,16737792,false,5]");
        // The keyboard input view is added as the root's last child.
        Xyqh5InputView input = (Xyqh5InputView) root.getChildAt(root.getChildCount() - 1);
        assertEquals(0xFFFF6600, input.getCurrentTextColor()); // the game's 0xRRGGBB, shown opaque
        assertTrue(input.hasFocus());
        assertTrue(shadowOf(imm).isSoftInputVisible());
        input.append("!?!?");
        // Appending four characters to "hi" leaves "hi!?!", so the input holds at most five
        // characters.
        assertEquals("hi!?!", last("onNativeInputChange").getString("text"));
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("hi!?!", last("onNativeInputDone").getString("text"));
        // While the keyboard is open, 400 gives a shift of 100 and 600 gives none; after
        // closeKeyboard, 400 also gives 0.
        assertEquals(100, input.adjustLocation(400));
        assertEquals(0, input.adjustLocation(600));
        call("closeKeyboard", "[]");
        assertNull(input.getParent());
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertEquals(0, input.adjustLocation(400));
    }

    @Test
    public void confirmExitShowsConfirmDialog() throws Exception {
        call("confirmExit", "[]");
        assertEquals("确认要退出？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void brightness() throws Exception {
        call("setWindowBrightness", "[0.3]");
        assertEquals(0.3, new JSONObject(call("getBrightnessInfo", "[]")).getDouble("windowBrightness"), 1e-6);
        // 51 of the 0–255 system range is 0.2, which recoverBrightness copies back into the window
        // brightness.
        Settings.System.putInt(client.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        call("recoverBrightness", "[]");
        JSONObject info = new JSONObject(call("getBrightnessInfo", "[]"));
        assertEquals(0.2, info.getDouble("windowBrightness"), 1e-6);
        assertEquals(0.2, info.getDouble("systemBrightness"), 1e-6);
    }

    @Test
    public void keyValuesKeepStringsAndNumbers() throws Exception {
        // Values keep their JSON type: the string comes back quoted and the number does not. A key
        // that was never set returns the default passed as the second argument, so x gives 7.
        call("setKV", "[\"s\",\"abc\"]");
        call("setKV", "[\"n\",42]");
        assertEquals("{\"key\":\"s\",\"value\":\"abc\"}", call("getKV", "[\"s\",\"\"]"));
        assertEquals("{\"key\":\"n\",\"value\":42}", call("getKV", "[\"n\",0]"));
        assertEquals("{\"key\":\"x\",\"value\":7}", call("getKV", "[\"x\",7]"));
    }

    @Test
    public void deviceInfoAndVersion() throws Exception {
        // The shadow battery capacity of 55 is what getBatteryInfo reports as battery_level.
        shadowOf((BatteryManager) client.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 55);
        call("getMemoryInfo", "[]");
        call("getBatteryInfo", "[]");
        assertEquals("", call("getNetflowInfo", "[]"));
        call("getAppVersion", "[]");
        assertTrue(last("updateMemoryInfo").has("mem_usage"));
        assertEquals(55, last("updateBatteryInfo").getInt("battery_level"));
        assertTrue(game.messages("updateNetflowInfo").isEmpty()); // per-uid traffic is unsupported here
        assertEquals("1.0.25", last("setAppVersion").getString("version"));
        assertEquals(1000025, last("setAppVersion").getInt("build"));
    }

    @Test
    public void uiManagerVisibilityAndUnknownFunction() throws Exception {
        call("initedUIManager", "[]");
        View decor = client.getWindow().getDecorView();
        // The size sent for the input element equals the decor view's current width and height.
        assertEquals(decor.getWidth(), last("initNativeInputElement").getInt("width"));
        assertEquals(decor.getHeight(), last("initNativeInputElement").getInt("height"));
        // The three flags together make immersive mode; the tests mask with them so that other
        // visibility bits do not matter.
        int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decor.setSystemUiVisibility(0);
        call("refreshUIVisilityMode", "[]");
        assertEquals(immersive, decor.getSystemUiVisibility() & immersive);
        // The delayed variant leaves only the sticky bit at first and restores all three flags
        // once 500 ms of the main looper have passed.
        call("refreshUIVisilityModeDelay", "[]");
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, decor.getSystemUiVisibility() & immersive);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(immersive, decor.getSystemUiVisibility() & immersive);
        // An unknown function name gives an empty reply rather than an exception.
        assertEquals("", call("noSuchFunction", "[]"));
    }

    @Test
    public void refreshGameAndCache() throws Exception {
        // refreshGame returns at once and unloads the game; the reload only happens when the main
        // looper is idled.
        assertEquals("", game.callNative("refreshGame", "[]"));
        assertFalse(game.isLoaded());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isLoaded());
        File dir = new File(game.getCacheDir(), "res");
        dir.mkdirs();
        // Two 100-byte files make 200 bytes. old, in the res subdirectory, is dated 1 s after the
        // epoch, so it is the oldest. A limit of 150 deletes it, which leaves 100 bytes with young
        // intact.
        File old = new File(dir, "old"), young = new File(game.getCacheDir(), "young");
        Files.write(old.toPath(), new byte[100]);
        Files.write(young.toPath(), new byte[100]);
        old.setLastModified(1000);
        call("setCacheMaxSize", "[150]");
        assertFalse(old.exists());
        assertTrue(young.exists());
        // clearCache removes every entry, including the res subdirectory, leaving the cache
        // directory empty.
        call("clearCache", "[]");
        assertEquals(0, game.getCacheDir().list().length);
    }
}
