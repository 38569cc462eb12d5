/*
 * Manages downloadable replacement text for each registered CDN address and exposes the merged
 * result through the public texts map that DynamicResources reads. init must run first to set the
 * cache directory and the preferences that store each CDN's last good hash. register records an
 * initial switch and language, then queues loadRemoteText on a thread pool. loadRemoteText
 * compares the remote hash with the stored one, downloads or reuses the pack, and loads one
 * language file into texts. The listener then overwrites that CDN's switch with the real outcome
 * and calls the caller's callback. changeLanguage rereads the stored pack in another language
 * without network access.
 */
package com.elravo.sdk.ngplugin.dynamic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elravo.sdk.ngplugin.PluginLog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @description 文案动态化的控制开关
 */
public class TextCacheManager {
    /**
     * Null until init runs; while null, hashes are neither read (reported as "") nor saved.
     */
    private SharedPreferences preferences = null;
    private static TextCacheManager instance;
    /**
     * Empty until init sets it to <filesDir>/ngplugin, under which each pack lives in a
     * subdirectory named by its hash.
     */
    private String cacheDir = "";
    /**
     * One map shared by every registered CDN; loading a language file adds or overwrites entries
     * by key.
     */
    public ConcurrentHashMap<String, String> texts = new ConcurrentHashMap<>();
    /**
     * Both maps are keyed by CDN URL: switches holds the current enabled state, and languages
     * holds the code that picks <language>.txt.
     */
    private final ConcurrentHashMap<String, CacheSwitch> switches = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String> languages = new ConcurrentHashMap<>();
    /**
     * Because the queue is unbounded, extra tasks wait instead of growing the pool past 5 threads;
     * with allowCoreThreadTimeOut those threads end after 3 idle seconds.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 10, 3, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private final TextCacheListener listener;

    private TextCacheManager() {
        executor.allowCoreThreadTimeOut(true);
        // Replaces the switch for the URL with the load result, so isEnabled turns true only once
        // text has actually loaded; the callback runs on the worker thread.
        listener = new TextCacheListener() {
            @Override
            public void onResult(String url, boolean enable, ResultCallback callback) {
                switches.put(url, new CacheSwitch(enable));
                PluginLog.logDetail("TextCache init success: " + enable + " switchHashMap put url: " + url);
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
    }

    /**
     * Lazily creates the single instance, checking again inside the class lock so two threads
     * cannot each build one.
     */
    public static TextCacheManager getInstance() {
        if (instance == null) {
            synchronized (TextCacheManager.class) {
                if (instance == null) {
                    instance = new TextCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the pack directory under the app's files directory and opens the "data" preferences
     * that hold per-CDN hashes; call before register.
     */
    public void init(Context context) {
        cacheDir = context.getFilesDir().getAbsolutePath() + File.separator + "ngplugin";
        File ngPluginDir = new File(cacheDir);
        if (!ngPluginDir.exists()) {
            if (ngPluginDir.mkdirs()) {
                PluginLog.logDetail("ngplugin文件夹创建成功: " + ngPluginDir);
            } else {
                PluginLog.logDetail("ngplugin文件夹创建失败: " + ngPluginDir);
            }
        }
        preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        PluginLog.debug("TextCache 初始化文案动态化配置");
    }

    /**
     * The switch is stored right away with the requested flag, so isEnabled reports that flag
     * until the background load ends and the listener overwrites it. When the flag is off or cdn
     * is empty, no task is queued and the callback is never invoked.
     */
    public void register(final boolean enable, final String cdn, final String language, final ResultCallback callback) {
        PluginLog.logDetail("TextCached register enable: " + enable + " switchHashMap put url: " + cdn);
        switches.put(cdn, new CacheSwitch(enable, callback));
        // pt-br is stored as pt-pt, so Brazilian Portuguese reads the pt-pt.txt file.
        if (language.equals("pt-br")) {
            languages.put(cdn, "pt-pt");
        } else {
            languages.put(cdn, language);
        }
        if (enable && !TextUtils.isEmpty(cdn)) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    PluginLog.logDetail("下载的Url为 " + cdn + " 当前的语言类型为 " + language);
                    loadRemoteText(cdn, callback);
                }
            });
        }
    }

    /**
     * Runs on a pool thread. Any exception, such as a timeout or malformed hash JSON, skips the
     * download logic and goes to the catch block, which only tries the stored hash's files.
     */
    private void loadRemoteText(final String cdn, ResultCallback callback) {
        final String localHash = getStoredHash(cdn);
        boolean loadIsSuccess = false;
        boolean retryIsSuccess = false;
        try {
            List<String> mHashList = TextCacheUtils.fetchRemoteHash(cdn);
            String hash = mHashList.get(0);
            String apkUrl = mHashList.get(1);
            // Example: with stored "h1", a remote "h2" downloads into ngplugin/h2, while a remote
            // "h1" rereads ngplugin/h1. An empty remote hash also takes the cached branch.
            if (!TextUtils.isEmpty(hash) && !hash.equals(localHash)) {
                PluginLog.logDetail(" hash改变，重新下载Url为 " + cdn);
                loadIsSuccess = updateCache(cdn, apkUrl, hash, localHash);
                PluginLog.logDetail(" hash改变，重新下载运行结果为 " + loadIsSuccess);
            } else {
                PluginLog.logDetail("TextCache hash不变，使用原来缓存文件");
                loadIsSuccess = loadCachedText(hash, cdn);
                PluginLog.logDetail("TextCache hash不变，使用原来缓存文件运行结果为 " + loadIsSuccess);
            }
            // 首次加载失败，重新进行下载
            if (!loadIsSuccess) {
                PluginLog.debug("TextCache 首次加载失败，进行重载 " + cdn);
                retryIsSuccess = updateCache(cdn, apkUrl, hash, localHash);
                PluginLog.debug("TextCache 首次加载失败，进行重载的结果为 " + retryIsSuccess);
            }
            if (listener != null) {
                listener.onResult(cdn, loadIsSuccess || retryIsSuccess, callback);
            }
        } catch (Exception e) {
            // 出现异常时，尝试读取本地已有的缓存文件
            boolean localIsSuccess = false;
            // With no stored hash there is nothing local to fall back to, so the listener reports
            // false.
            if (localHash != null && !TextUtils.isEmpty(localHash)) {
                PluginLog.logDetail("TextCache 远程文案加载出现问题 本地hash值存在，使用本地缓存文案");
                localIsSuccess = loadCachedText(localHash, cdn);
                if (localIsSuccess) {
                    PluginLog.logDetail("TextCache 远程文案加载出现问题情况下，使用本地缓存文案成功");
                } else {
                    PluginLog.logDetail("TextCache远程文案加载出现问题情况下，使用本地缓存文案失败");
                }
            }
            if (listener != null) {
                listener.onResult(cdn, localIsSuccess, callback);
            }
        }
    }

    /**
     * An empty or unregistered CDN counts as disabled.
     */
    public final boolean isEnabled(String cdn) {
        if (TextUtils.isEmpty(cdn)) {
            return false;
        }
        if (switches.get(cdn) != null) {
            return switches.get(cdn).isEnabled();
        }
        return false;
    }

    /**
     * dirName is the hash subdirectory; with no language recorded for cdn there is no file name to
     * read, so false is returned.
     */
    public boolean loadCachedText(String dirName, String cdn) {
        String language = languages.get(cdn);
        if (language == null || TextUtils.isEmpty(language)) {
            return false;
        } else {
            return readTextFile(dirName, language);
        }
    }

    /**
     * The hash is saved last, only after both download and load succeed, so a failure leaves the
     * previous hash stored and a later run compares against it again.
     */
    public boolean updateCache(String cdn, String apkUrl, String hash, String oldHash) {
        boolean result = cacheTextFile(apkUrl, hash, oldHash);
        if (result) {
            result = loadCachedText(hash, cdn);
        }
        if (result) {
            saveHash(cdn, hash);
        }
        return result;
    }

    /**
     * The preferences key is the cdn followed by "hash"; "" means nothing is stored yet or init
     * has not run.
     */
    public String getStoredHash(String cdn) {
        if (preferences != null) {
            return preferences.getString(cdn + "hash", "");
        } else {
            return "";
        }
    }

    private void saveHash(String cdn, String hash) {
        if (preferences != null) {
            preferences.edit().putString(cdn + "hash", hash).apply();
        }
    }

    private boolean cacheTextFile(String url, String hash, String oldHash) {
        // Refuses hashes that would resolve outside cacheDir before anything is written.
        if (!isCacheSubDir(hash)) {
            PluginLog.logDetail("TextCache hash对应的目录不在缓存目录内: " + hash);
            return false;
        }
        return TextCacheUtils.downloadTextPack(url, hash, cacheDir + File.separator + hash, cacheDir + File.separator + oldHash);
    }

    /**
     * Both paths are canonicalised, so a name like "../x" resolving above cacheDir fails the
     * prefix test. The trailing separator also rejects a name resolving to cacheDir itself. An
     * IOException counts as outside.
     */
    private boolean isCacheSubDir(String name) {
        try {
            String base = new File(cacheDir).getCanonicalPath();
            String target = new File(cacheDir, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public boolean readTextFile(String dirName, String language) {
        return TextCacheUtils.loadCacheFile(language, cacheDir + File.separator + dirName);
    }

    /**
     * Existing entries from the previous language stay in texts unless the new file has the same
     * keys.
     */
    public void changeLanguage(String cdn, String language) {
        PluginLog.debug("语言重新设置,最新的语言类型为 " + language);
        putLanguage(cdn, language);
        refreshLanguage(cdn);
    }

    /**
     * Uses the stored hash, so it rereads only a pack that was saved after a successful load.
     */
    private void refreshLanguage(String cdn) {
        String language = languages.get(cdn);
        String hash = getStoredHash(cdn);
        readTextFile(hash, language);
        PluginLog.logDetail("文案动态化执行更新HashMap 当前语言为 " + language);
    }

    private void putLanguage(String cdn, String language) {
        if (language.equals("pt-br")) {
            languages.put(cdn, "pt-pt");
        } else {
            languages.put(cdn, language);
        }
    }

    /**
     * Called once per loadRemoteText run with the CDN, the load outcome and the caller's callback.
     */
    public interface TextCacheListener {
        void onResult(String cdn, boolean enable, ResultCallback callback);
    }

}
