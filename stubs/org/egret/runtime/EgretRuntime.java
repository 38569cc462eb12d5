package org.egret.runtime;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Egret runtime, the engine that runs the H5 game and cannot be had here. It
 * gives the game a view, loads the game's entry from the app's assets, carries the game's calls to
 * native code (callNative) and native messages to the game (sendToGame), reloads, keeps the
 * runtime's resource cache folder and values the game can read. The game itself is whoever drives
 * callNative and listens with setGameListener: the start command and the tests.
 */
public class EgretRuntime {
    private static final String TAG = "EgretRuntime";

    public interface NativeEntry {
        String call(String function, JSONArray args);
    }

    public interface LoadListener {
        void onLoaded(String entry);

        void onError(String entry, String reason);
    }

    public interface GameListener {
        void onMessage(String name, String json);
    }

    private static EgretRuntime current;
    private static GameListener gameListener;

    private final Context context;
    private final FrameLayout view;
    private final File cacheDir;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> values = new HashMap<>();
    private final List<String[]> messages = new ArrayList<>();
    private NativeEntry nativeEntry;
    private LoadListener loadListener;
    private String entry;
    private boolean loaded;

    public EgretRuntime(Context context) {
        this.context = context;
        this.view = new FrameLayout(context);
        this.cacheDir = new File(context.getCacheDir(), "egret");
        cacheDir.mkdirs();
        current = this;
    }

    /** The runtime that the game runs in now. */
    public static EgretRuntime current() {
        return current;
    }

    public static void setGameListener(GameListener listener) {
        gameListener = listener;
    }

    public View getView() {
        return view;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public void setNativeEntry(NativeEntry nativeEntry) {
        this.nativeEntry = nativeEntry;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /** Loads the game's entry, an asset path, on the main thread's next turn. */
    public void load(final String gameEntry) {
        entry = gameEntry;
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = context.getAssets().open(gameEntry)) {
                    loaded = true;
                    Log.d(TAG, "game loaded: " + gameEntry);
                    if (loadListener != null) {
                        loadListener.onLoaded(gameEntry);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "game failed to load: " + gameEntry);
                    if (loadListener != null) {
                        loadListener.onError(gameEntry, e.toString());
                    }
                }
            }
        });
    }

    public void reload() {
        load(entry);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** The game's call into native code: a function name and its arguments as a JSON array. */
    public String callNative(String function, String argsJson) throws JSONException {
        JSONArray args = argsJson == null || argsJson.trim().isEmpty() ? new JSONArray() : new JSONArray(argsJson);
        return nativeEntry == null ? "" : nativeEntry.call(function, args);
    }

    /** A message from native code to the game. */
    public void sendToGame(String name, String json) {
        messages.add(new String[]{name, json});
        if (gameListener != null) {
            gameListener.onMessage(name, json);
        }
    }

    /** What the game has been sent under this name, oldest first. */
    public List<String> messages(String name) {
        List<String> found = new ArrayList<>();
        for (String[] message : messages) {
            if (message[0].equals(name)) {
                found.add(message[1]);
            }
        }
        return found;
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    public String getValue(String key) {
        return values.get(key);
    }
}
