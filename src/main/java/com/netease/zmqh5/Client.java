/*
 * Runs the game activity. It builds a full-screen root layout, registers feature plugins, attaches
 * a launch GL view and initialises the PluginEgret launcher on that layout. A global-layout
 * listener scrolls the layout so the native text input stays above the soft keyboard. Hidden
 * system bars are reapplied on focus return, on configuration change, and 500 ms after the launch
 * view is removed. Battery and network receivers cache the last values in fields and send only
 * changes to JavaScript as JSON through sendToJS.
 */
package com.netease.zmqh5;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;

public class Client extends XyqClient {

    /**
     * Native text input overlay; it is created in onCreate, so showInputView, closeInputView and
     * the layout listener all need onCreate to have run.
     */
    private Xyqh5InputView m_input_view;
    /**
     * True while a delayed restore of immersive mode is pending; setSystemUiVisibilityDelay
     * returns early while it is set, and setSystemUIVisilityMode clears it.
     */
    private boolean m_is_delay_system_ui;
    private Handler handler;
    private FrameLayout rootLayout;
    /**
     * Last battery values sent to JavaScript; -1 means none seen yet, so the first broadcast with
     * valid values differs and is forwarded.
     */
    private int batteryLevel, batteryStatus;
    private BroadcastReceiver batteryLevelReceiver, netWorkReceiver;
    /**
     * Last active network type sent to JavaScript, -1 until a connected network has been seen.
     */
    private int netWorkSt;

    public Client(){
        m_input_view = null;
        m_is_delay_system_ui = false;
        handler = new Handler();
        rootLayout = null;
        batteryLevel = -1;
        batteryStatus = -1;
        netWorkSt = -1;
    }

    /**
     * Sets the display-cutout mode through reflection; where the layoutInDisplayCutoutMode field
     * does not exist, getField throws and the empty catch leaves the window unchanged.
     */
    private void initScreenParms() {
        try{
            if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                java.lang.reflect.Field layoutInDisplayCutoutModeField = lp.getClass().getField("layoutInDisplayCutoutMode");
                layoutInDisplayCutoutModeField.setInt(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                getWindow().setAttributes(lp);
            }
        }catch (Exception e){
        }
    }

    /**
     * The extra plugins are registered after super.initPlugins, so both sets are in pluginMgr when
     * later code looks plugins up by key.
     */
    @Override
    protected void initPlugins() {
        super.initPlugins();
        pluginMgr.register(new PluginUniSDK());
        pluginMgr.register(new PluginPermission());
        pluginMgr.register(new PluginNgPush());
        pluginMgr.register(new PluginNgVoice());
        pluginMgr.register(new PluginShare());
        pluginMgr.register(new PluginAntiCheat());

    }

    /**
     * requestWindowFeature must come before any content is set, which is why onCreate calls this
     * ahead of super.onCreate; it also assigns rootLayout, which most methods below use.
     */
    private void initView(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_main);
        rootLayout = findViewById(R.id.rootLayout);
    }

    public FrameLayout getRootLayout(){
        return rootLayout;
    }

    public void addLaunchView(){
        PluginLaunchView plugin_launch = (PluginLaunchView) pluginMgr.getPlugin("Launch");
        // Below API 26 the launch GL view is inserted at index 0, behind existing children; from
        // API 26 it is appended on top of them.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){ 		//android8.0以下
            rootLayout.addView(plugin_launch.getGLView(), 0);
        }else{
            rootLayout.addView(plugin_launch.getGLView());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initView();
        super.onCreate(savedInstanceState);
        // 记录app启动log
        Common.sendUelog(this, "Client_onCreate");
        Efunction.getInstance().setContext(this);

        // The launch view attached here is later detached by switchToEgret.
        addLaunchView();
        PluginEgret plugin_egret = (PluginEgret) pluginMgr.getPlugin("Egret");
        plugin_egret.initLauncher(rootLayout);
        initScreenParms();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        m_input_view = new Xyqh5InputView(this);
        // On each layout pass the decor view height is compared with the bottom of the visible
        // frame, and a positive gap means something such as the soft keyboard covers the window.
        // Example: height 1920 and visible bottom 1200 give a gap of 720. The input view is then
        // placed against bottom 1200, and the root layout is scrolled by the offset it returns. A
        // gap of 0 resets both.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        int screenHeight = getWindow().getDecorView().getHeight();
                        int heightDiff = screenHeight - r.bottom;

                        if (heightDiff > 0) {
                            int yoff = m_input_view.adjustLocation(r.bottom);
                            rootLayout.scrollTo(0, yoff);
                        } else {
                            m_input_view.resetLocation();
                            rootLayout.scrollTo(0, 0);
                        }
                    }
                });

        {
            // First-run check: "install" in the private "data" preferences stays false until set
            // here, so installLog runs once per install; commit writes the flag synchronously
            // before the log call.
            SharedPreferences settings = getSharedPreferences("data", Context.MODE_PRIVATE);
            Boolean user_first = settings.getBoolean("install", false);
            if (false == user_first){
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("install", true);
                editor.commit();

                PluginUniSDK plugin_unisdk = (PluginUniSDK) pluginMgr.getPlugin("UniSDK");
                plugin_unisdk.installLog();
            }
        }

        this.m_is_delay_system_ui = false;
        setSystemUIVisilityMode();
        // Each monitor registers a receiver that onDestroy unregisters by field, so each should
        // run once per onCreate.
        monitorBatteryState();
        monitorNetworkState();

    }

    /**
     * The explanation dialog appears only on API 23+, while the "install" flag is still false, and
     * when external-storage write is not granted. Both dialog buttons and the else branch end in
     * initLauncher on rootLayout.
     */
    protected void reqPermissions(){
        Common.sendUelog(this, "Client_ReqPermissions");
        SharedPreferences settings = getSharedPreferences("data", Context.MODE_PRIVATE);
        Boolean user_first = settings.getBoolean("install", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && user_first == false
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //优先使用自定义提示框
            Log.d("Client onCreate", "get permissions");
            Common.sendUelog(this, "Show_ReqPermissions_Dialog");
            MakeSureDialog m_dialog = new MakeSureDialog(this, Lang.getWord(Lang.key_permission_desc), null, Lang.getWord(Lang.key_confirm), false);
            m_dialog.setDialogClickListener(new MakeSureDialog.onClickListener(){
                @Override
                public void onPositiveClick() {
                    PluginEgret plugin_egret = (PluginEgret) pluginMgr.getPlugin("Egret");
                    plugin_egret.initLauncher(rootLayout);
                    Log.d("Client onCreate", "确认");
                }

                @Override
                public void onNegativeClick() {
                    PluginEgret plugin_egret = (PluginEgret) pluginMgr.getPlugin("Egret");
                    plugin_egret.initLauncher(rootLayout);
                    Log.d("Client onCreate", "取消");
                }
            });
            m_dialog.show(true);
        }else{
            PluginEgret plugin_egret = (PluginEgret) pluginMgr.getPlugin("Egret");
            plugin_egret.initLauncher(rootLayout);
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling with whatever pluginMgr does for this activity.
        pluginMgr.onBackPressed(this);
    }

    /**
     * Turns off the plugin's need_alert flag, detaches the launch GL view and starts the delayed
     * system-bar restore. It then unbinds the "activate" condition on the AppDump plugin.
     */
    public void switchToEgret(){
        PluginEgret plugin_egret = (PluginEgret) pluginMgr.getPlugin("Egret");
        plugin_egret.need_alert = false;

        PluginLaunchView plugin_launch = (PluginLaunchView) pluginMgr.getPlugin("Launch");
        rootLayout.removeView(plugin_launch.getGLView());
        setSystemUiVisibilityDelay();

        // 解绑激活点
        PluginAppDump plugin_dump = (PluginAppDump) pluginMgr.getPlugin("AppDump");
        plugin_dump.unbindConditon("activate", "启动界面隐藏");
    }

    public boolean showInputView(String text, String align, int left, int bottom, int width, int height, float fontSize, int color, boolean multiline, int mLen) {
        m_input_view.setText(text);
        m_input_view.initLocation(left, bottom, width, height);
        m_input_view.setFontSize(fontSize);
        // OR with Color.BLACK (0xFF000000) forces full opacity on the given RGB, e.g. 0x336699
        // becomes 0xFF336699.
        m_input_view.setFontColor(Color.BLACK | color);
        m_input_view.setMaxLength(mLen);
        m_input_view.setMultiLine(multiline);
        m_input_view.setType(align);
        m_input_view.show(true);
        return true;
    }

    public void closeInputView(){
        m_input_view.show(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d("ahyyk", "on focus changed"+hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags can be cleared while the window lacks focus, so they are applied again
        // once focus returns.
        if (hasFocus) {
            setSystemUIVisilityMode();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setSystemUIVisilityMode();
    }

    @Override
    protected void onResume() {
        Log.d("ahyyk", "onResume");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When finishing, the SDK instance is destroyed and System.exit(0) ends the process, so
        // the unregister calls below run only when the activity is destroyed without finishing.
        if (isFinishing()) {
            SdkMgr.destroyInst();
            System.exit(0);
        }
        unregisterReceiver(batteryLevelReceiver);
        unregisterReceiver(netWorkReceiver);
    }


    /**
     * On API 19+ content is laid out under hidden status and navigation bars in sticky immersive
     * mode; older releases get the flag value 8. Clearing m_is_delay_system_ui lets a new delayed
     * restore be scheduled.
     */
    public void setSystemUIVisilityMode() {
        Log.d("ahyyk", "set system ui");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    // Set the content to appear under the system bars so that the
                    // content doesn't resize when the system bars hide and show.
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            // Hide nav bar
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            // Hide status bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            // Hide the toggled navbar/statusbar in a bit
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(8);
        }
        this.m_is_delay_system_ui = false;
    }

    /**
     * Sets only layout-stable and immersive-sticky on API 19+, dropping the hide flags, then
     * restores full immersive mode 500 ms later through setSystemUIVisilityMode. Calls made while
     * a restore is pending return at the first check.
     */
    public void setSystemUiVisibilityDelay() {
        if (m_is_delay_system_ui) return;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    // Keep the content layout stable when the system bars hide and show.
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            // Hide the toggled navbar/statusbar in a bit
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(8);
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                setSystemUIVisilityMode();
            }
        };
        Handler handler = new Handler();
        // The flag is set before posting, so any call that arrives before the runnable runs
        // returns early.
        m_is_delay_system_ui = true;
        handler.postDelayed(r, 500);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and sent to JavaScript as onNativeBackKeyDown with an empty JSON
        // object; returning true skips the default key handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) { //按下的如果是BACK
            PluginEgret plugin_egret = (PluginEgret) getPlugin("Egret");
            plugin_egret.sendToJS("onNativeBackKeyDown","{}");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void confirmExit(){
        // The SDK's own exit view is used when it reports FEATURE_EXIT_VIEW; otherwise the local
        // confirmation dialog is shown.
        boolean hasFeature = SdkMgr.getInst().hasFeature("FEATURE_EXIT_VIEW");
        if (hasFeature) {
            SdkMgr.getInst().ntOpenExitView();
        } else {
            onDialogExit(this);
        }
    }


    public void onDialogExit(Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Confirm dismisses the dialog, finishes the activity and ends the process; cancel only
        // dismisses the dialog.
        builder.setMessage("确认要退出？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //按顺序退出Activity
                dialog.dismiss();
                Client.this.finish();
                System.exit(0);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /***
     * 设置当前activity屏幕亮度
     * @param value 0~1.0
     */
    public void setWindowBrightness(float value){
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = value;//设置当前activity的亮度
        // The new brightness takes effect only when the changed attributes are set back on the
        // window.
        window.setAttributes(lp);
    }

    /***
     * 获取当前窗口亮度 (0~1.0)
     * @return -1为系统默认亮度
     */
    public float getWindowBrightness() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        return lp.screenBrightness; //系统亮度为-1;
    }

    /***
     * 回复到系统设置的屏幕亮度
     */
    public void recoverBrightness(){
        // Copies the current system value into the window override, so the window holds that fixed
        // value rather than the -1 default.
        setWindowBrightness(getSystemBrightness());
    }

    /***
     * 获取系统屏幕亮度 (0~1.0)
     * @return
     */
    public float getSystemBrightness() {
        int systemBright = 0;
        try {
            systemBright = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Scales the 0–255 system setting to 0–1, e.g. 128 gives about 0.502; if the setting is
        // missing, the catch leaves 0 and the result is 0.
        return (float) systemBright/255;
    }

    public void notifyAllBatteryInfo() {
        // Sends both cached values without checking for change, unlike the battery receiver, which
        // sends only changed values.
        notifyBatteryLevel();
        notifyBatteryState();
    }

    private void notifyBatteryLevel() {
        try {
            JSONObject result = new JSONObject();
            // level is the cached percentage, or -1 when unknown; any JSON or plugin error is
            // caught and printed.
            result.put("level", batteryLevel);
            PluginEgret plugin_egret = (PluginEgret) getPlugin("Egret");
            plugin_egret.sendToJS("batteryLevelDidChanged", result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyBatteryState() {
        try {
            JSONObject result = new JSONObject();
            result.put("state", batteryStatus);
            result.put("ad", 1);
            PluginEgret plugin_egret = (PluginEgret) getPlugin("Egret");
            plugin_egret.sendToJS("batteryStateDidChanged", result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void monitorBatteryState() {
        batteryLevelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                int result = -1;
                // A percentage is computed only when both extras are present and scale is
                // positive, which avoids division by zero; e.g. level 37 with scale 50 gives 74,
                // and integer division truncates.
                if (level >= 0 && scale > 0) {
                    result = (level * 100) / scale;
                }
                // Only changed values are forwarded, so repeated broadcasts with the same numbers
                // send nothing to JavaScript.
                if (result != batteryLevel) {
                    batteryLevel = result;
                    notifyBatteryLevel();
                }
                if (status != batteryStatus) {
                    batteryStatus = status;
                    notifyBatteryState();
                }
            }
        };
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
        // at once and seeds the cached values.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryLevelReceiver, intentFilter);
    }

    //network状态
    public void notifyNetworkState() {
        try {
            JSONObject result = new JSONObject();
            // state is the ConnectivityManager type constant of the last active network, or -1
            // before one is seen.
            result.put("state", netWorkSt);
            result.put("ad", 1);
            PluginEgret plugin_egret = (PluginEgret) getPlugin("Egret");
            plugin_egret.sendToJS("networkStateDidChanged", result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void monitorNetworkState() {
        netWorkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager)context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm == null) {
                    return;
                }
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // With no active network the cached type is kept and nothing is sent; after
                // reconnecting, an event is sent only if the network type differs from the cached
                // one.
                if (activeNetwork != null) {
                    int result = activeNetwork.getType();
                    if (netWorkSt != result) {
                        netWorkSt = result;
                        notifyNetworkState();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkReceiver, intentFilter);
    }

}
