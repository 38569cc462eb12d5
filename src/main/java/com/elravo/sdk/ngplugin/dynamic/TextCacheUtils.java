/*
 * Holds static helpers for the text cache. fetchRemoteHash reads a small JSON descriptor holding a
 * pack hash and pack URL. downloadTextPack checks that URL, downloads a JSON object of
 * per-language objects, and writes each one as <language>.txt in the hash directory. loadCacheFile
 * parses one such file into TextCacheManager's shared map. A failed load deletes its directory so
 * the next attempt downloads again. Network calls use 3-second connect and read timeouts and block
 * the calling thread.
 */
package com.elravo.sdk.ngplugin.dynamic;

import com.elravo.sdk.ngplugin.PluginLog;
import com.elravo.sdk.ngplugin.loader.PluginUrls;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 文案工具类
 */
public class TextCacheUtils {

    /**
     * Reads <cachedPath>/<language>.txt, joining lines without separators, and expects a flat JSON
     * object of key to text. A missing file or invalid JSON deletes the whole hash directory and
     * returns false, which leads TextCacheManager to download again.
     */
    public static boolean loadCacheFile(String language, String cachedPath) {
        BufferedReader bufferedReader = null;
        String json;
        try {
            bufferedReader = new BufferedReader(
                    new FileReader(cachedPath + File.separator + language + ".txt"));
            StringBuffer stringBuffer = new StringBuffer();
            while ((json = bufferedReader.readLine()) != null) {
                stringBuffer.append(json);
            }
            json = new String(stringBuffer);
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObject.getString(key);
                TextCacheManager.getInstance().texts.put(key, value);
            }
        } catch (IOException | JSONException e) {
            deleteCacheDir(new File(cachedPath));
            PluginLog.logDetail("缓存文件加载失败，删除对应目录下的所有文件");
            return false;
        } finally {
            closeQuietly(bufferedReader);
        }
        return true;
    }

    /**
     * Accepts null, and logs rather than rethrows a close failure, so it can sit in finally blocks
     * without hiding the original result.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * pathDir is the new hash directory and oldDirName the previous one. Any exception during
     * validation, download, parsing or path checks returns false, but files already written stay
     * in place.
     */
    public static boolean downloadTextPack(String urlStr, String hash, String pathDir, String oldDirName) {
        BufferedReader bufferedReader = null;
        try {
            if (!validateUrl(urlStr)) {
                return false;
            }
            URL url = new URL(urlStr);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(3000);
            InputStream inputStream = urlConnection.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                // readLine drops real line breaks, so the two-character sequence backslash n in
                // the raw text is turned into a newline before parsing.
                line = line.replace("\\n", "\n");
                sb.append(line);
            }
            File directory = new File(pathDir);
            if (!directory.isDirectory()) {
                if (directory.mkdirs()) {
                    PluginLog.logDetail("文件夹创建成功 " + directory.getPath());
                }
            }
            String dirPath = pathDir + File.separator;
            // The trailing separator makes the prefix check require a file strictly inside the
            // directory.
            String basePath = directory.getCanonicalPath() + File.separator;
            String json = new String(sb);
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                File target = new File(directory, key + ".txt");
                // A key such as "../x" would resolve outside the directory and is skipped instead
                // of written.
                if (!target.getCanonicalPath().startsWith(basePath)) {
                    PluginLog.logDetail(key + " 文件路径不在缓存目录内，跳过");
                    continue;
                }
                // Each language value must be a JSON object; a string value throws here and the
                // whole download returns false.
                String value = jsonObject.getJSONObject(key).toString();
                // A failed write only skips the log line; the method can still return true.
                if (writeCacheFile(hash, value, dirPath + key + ".txt")) {
                    PluginLog.logDetail(dirPath + key + ".txt " + "文件创建成功");
                }
            }
            // 新旧hash对应的目录不同时，删除旧目录
            if (!oldDirName.equals(pathDir)) {
                deleteCacheDir(new File(oldDirName));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(bufferedReader);
        }
        return true;
    }

    /**
     * Replaces any existing file and writes with the platform default charset; the hash argument
     * is not used in the write.
     */
    public static boolean writeCacheFile(String hash, String content, String cachedPath) {
        boolean isSuccess = true;
        BufferedWriter bufferedWriter = null;
        try {
            FileOutputStream outputStream = new FileOutputStream(cachedPath);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
            bufferedWriter = new BufferedWriter(outputStreamWriter);
            bufferedWriter.write(content);
        } catch (IOException e) {
            isSuccess = false;
            e.printStackTrace();
        } finally {
            closeQuietly(bufferedWriter);
        }
        return isSuccess;
    }

    /**
     * Deletes only the direct children and then the directory, so a non-empty subdirectory stays
     * and keeps its parent alive too. Null or non-directory arguments are ignored.
     */
    public static void deleteCacheDir(File cacheDirectory) {
        String path;
        if (null == cacheDirectory) {
            return;
        }
        if (cacheDirectory.isDirectory()) {
            File[] files = cacheDirectory.listFiles();
            if (null != files) {
                for (File file : files) {
                    if (file.delete()) {
                        path = file.getPath();
                        PluginLog.logDetail("删除相关的缓存文件 " + path);
                    }
                }
            }
            path = cacheDirectory.delete() ? "删除相关文件夹 true" : "删除相关文件夹 false";
            PluginLog.logDetail(path);
        }
    }

    /**
     * Chooses by substring: "noah" is checked before "global", so a cdn containing both gets the
     * primary URL. Any other cdn, or a null one whose exception is caught, also gets the primary
     * URL.
     */
    public static String chooseHost(String cdn) {
        try {
            if (cdn.contains("noah")) {
                return PluginUrls.primaryConfigUrl;
            }
            if (cdn.contains("global")) {
                return PluginUrls.secondaryConfigUrl;
            }
            return PluginUrls.primaryConfigUrl;
        } catch (Exception e) {
            return PluginUrls.primaryConfigUrl;
        }
    }

    /**
     * 校验下载地址前缀是否符合要求：主机名属于允许的域名
     */
    public static boolean validateUrl(String url) {
        String host;
        try {
            host = new URL(url).getHost();
        } catch (MalformedURLException e) {
            host = "";
        }
        // The non-short-circuit | evaluates all three tests, and any one passing is enough. A
        // malformed URL leaves the host empty, so the suffix test fails.
        boolean urlValid = host.endsWith(".cdnhost.example")
                | url.startsWith("https://text.cdnhost.example/api/")
                | url.startsWith("https://text.sdkhost.example/api/");
        String temp = urlValid ? "校验地址前缀符合要求，文案继续下载。 当前的下载地址为 "
                : "校验地址前缀不符合要求，文案下载终止。 当前的下载地址为 ";
        PluginLog.logDetail(temp + url);
        return urlValid;
    }

    /**
     * Expects {"data":{"hash":..., "url":...}} and returns [hash, url] in that order, which
     * loadRemoteText reads by index. IO and JSON errors propagate so the caller can fall back to
     * its stored hash.
     */
    public static List<String> fetchRemoteHash(String urlStr) throws IOException, JSONException {
        BufferedReader bufferedReader = null;
        List<String> mHashList = new ArrayList<>();
        try {
            URL url = new URL(urlStr);
            StringBuffer stringBuffer = new StringBuffer();
            URLConnection urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(3000);
            InputStream inputStream = urlConnection.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            bufferedReader = new BufferedReader(inputStreamReader);
            String temp;
            while ((temp = bufferedReader.readLine()) != null) {
                stringBuffer.append(temp);
            }
            temp = new String(stringBuffer);
            JSONObject jsonObject = new JSONObject(temp);
            jsonObject = jsonObject.getJSONObject("data");
            String hash = jsonObject.getString("hash");
            String apkUrl = jsonObject.getString("url");
            mHashList.add(hash);
            mHashList.add(apkUrl);
        } finally {
            PluginLog.logDetail("loadRemoteHash: " + bufferedReader);
            closeQuietly(bufferedReader);
        }
        return mHashList;
    }

}
