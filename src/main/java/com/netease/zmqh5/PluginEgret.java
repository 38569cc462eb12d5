/*
 * Creates one runtime view in a given root, loads the game entry into it and routes the game's
 * native calls through Efunction. Messages to the game, reloads, cache trimming and the udid all
 * go through that runtime. They do nothing until initLauncher has run. onResume and onPause tell
 * the game whether the app is hidden.
 */
package com.netease.zmqh5;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.EgretRuntime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Hosts the game in the Egret runtime: the game's calls go to Efunction.JSCall, and sendToJS
 * sends messages to the game.
 */
public class PluginEgret extends Plugin {
    private static final String TAG = "PluginEgret";
    private static final String GAME_ENTRY = "game/index.html";

    public boolean hidden = false;
    /**
     * When false, a load error is not shown to the player.
     */
    public boolean need_alert = true;
    private EgretRuntime runtime;

    public PluginEgret() {
        super("Egret");
    }

    /**
     * Builds the runtime in root and loads the game; a second call does nothing.
     */
    public void initLauncher(FrameLayout root) {
        if (runtime != null) {
            return;
        }
        runtime = new EgretRuntime(activity);
        runtime.setNativeEntry(new EgretRuntime.NativeEntry() {
            @Override
            public String call(String function, JSONArray args) {
                // Every native call from the game goes to Efunction, and its returned string goes
                // back to the game.
                return Efunction.getInstance().JSCall(function, args);
            }
        });
        runtime.setLoadListener(new EgretRuntime.LoadListener() {
            @Override
            public void onLoaded(String entry) {
                Log.d(TAG, "game loaded: " + entry);
            }

            @Override
            public void onError(String entry, String reason) {
                if (need_alert) {
                    showLoadError(reason);
                }
            }
        });
        root.addView(runtime.getView(), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        runtime.load(GAME_ENTRY);
    }

    private void showLoadError(String reason) {
        // Not cancelable, so the player leaves this dialog only through Reload, which reloads the
        // same runtime.
        new AlertDialog.Builder(activity)
                .setMessage("The game failed to load: " + reason)
                .setCancelable(false)
                .setPositiveButton("Reload", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        refreshGame();
                    }
                }).create().show();
    }

    @Override
    public void sendToJS(String name, String json) {
        Log.d(TAG, "sendToJS:" + name + ":" + json);
        if (runtime != null) {
            runtime.sendToGame(name, json);
        }
    }

    public void refreshGame() {
        if (runtime != null) {
            runtime.reload();
        }
    }

    /**
     * Deletes the oldest files of the runtime's cache until the rest fit in bytes.
     */
    public void setCacheMaxSize(long bytes) {
        if (runtime == null) {
            return;
        }
        List<File> files = new ArrayList<>();
        listFiles(runtime.getCacheDir(), files);
        // Oldest modification time first, so the loop below removes the least recently written
        // files.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // For example, with files of 4, 3 and 5 MB (oldest first) and a limit of 6 MB, the total
        // of 12 drops to 8 and then to 5, so the 5 MB file stays.
        for (int i = 0; i < files.size() && total > bytes; i++) {
            // The length is read before deleting, after which it would be 0; the total drops even
            // if the delete fails.
            total -= files.get(i).length();
            files.get(i).delete();
        }
    }

    public void clearCache() {
        if (runtime == null) {
            return;
        }
        deleteChildren(runtime.getCacheDir());
    }

    private static void deleteChildren(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children go first because File.delete removes only empty directories; the cache
            // directory itself is kept.
            deleteChildren(child);
            child.delete();
        }
    }

    private static void listFiles(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Only files are collected, so directories never count toward the size and are
                // never removed here.
                listFiles(child, out);
            } else {
                out.add(child);
            }
        }
    }

    public void sendSdkUdid(String udid) {
        if (runtime != null) {
            runtime.setValue("sdkUdid", udid);
        }
    }

    @Override
    public void onResume() {
        // The flag is sent as {"hidden": ...} under nativeVisibleChange.
        hidden = false;
        sendVisibleChange();
    }

    @Override
    public void onPause() {
        hidden = true;
        sendVisibleChange();
    }

    private void sendVisibleChange() {
        try {
            JSONObject data = new JSONObject();
            data.put("hidden", hidden);
            sendToJS("nativeVisibleChange", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
