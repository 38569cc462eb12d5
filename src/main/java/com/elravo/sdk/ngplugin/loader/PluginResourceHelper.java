package com.elravo.sdk.ngplugin.loader;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elravo.sdk.ngplugin.util.PluginLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's stub activities and the plugin activity that each stands for. A host declares a stub
 * in its manifest with a meta-data entry naming the plugin activity:
 * <pre>
 * &lt;activity android:name="com.host.StubActivity"&gt;
 *     &lt;meta-data android:name="ngplugin.target" android:value="com.skin.MainActivity" /&gt;
 * &lt;/activity&gt;
 * </pre>
 */
public class PluginResourceHelper {
    public static final String META_TARGET = "ngplugin.target";

    private final Context context;
    private Map<String, String> stubToTarget;

    public PluginResourceHelper(Context context) {
        this.context = context;
    }

    /**
     * True when the host declares the activity as a stub; false before PluginCore.init.
     */
    public static boolean isStubActivity(String name) {
        PluginCore core = PluginCore.getInstance();
        return core != null && core.getResourceHelper().getTargetActivityName(name) != null;
    }

    /**
     * The plugin activity that the host's stub activity stands for, or null when it is no stub.
     */
    public String getTargetActivityName(String stubName) {
        return stubName == null ? null : stubs().get(stubName);
    }

    /**
     * Read once from the host's PackageManager (activities with meta-data).
     */
    private synchronized Map<String, String> stubs() {
        if (stubToTarget == null) {
            Map<String, String> map = new HashMap<>();
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                if (info.activities != null) {
                    for (ActivityInfo a : info.activities) {
                        String target = a.metaData == null ? null : a.metaData.getString(META_TARGET);
                        if (target != null) {
                            map.put(a.name, target);
                        }
                    }
                }
            } catch (Exception e) {
                PluginLog.logErrorWithTag("PluginResourceHelper", "read host activities failed : " + e);
            }
            stubToTarget = map;
        }
        return stubToTarget;
    }
}
