/*
 * Copies the native libraries out of a plugin APK into a target directory, choosing the ABI
 * subfolder that fits the host. extractLibs reads the device ABI through readCpuAbi and takes the
 * host's native library directory. It then walks every zip entry under lib/ and asks matchesAbi
 * whether that entry fits. Each accepted entry is written by copyStream under its bare file name,
 * and only the first entry per file name is written.
 */
package com.elravo.sdk.ngplugin.loader;

import android.content.Context;
import android.os.Build;

import com.elravo.sdk.ngplugin.util.PluginLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 拷贝native库
 */
public class NativeLibExtractor {

    /**
     * Reaches the hidden SystemProperties class by reflection at run time; any failure, such as a
     * missing class or method, falls back to Build.CPU_ABI.
     */
    private String readCpuAbi() {
        String cpuAbi = null;
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getDeclaredMethod("get", new Class[]{String.class});
            cpuAbi = (String) getMethod.invoke(systemPropertiesClass, "ro.product.cpu.abi");
        } catch (Exception e) {
            cpuAbi = Build.CPU_ABI;
        }
        return cpuAbi;
    }

    /**
     * Copies in 8192-byte chunks until read returns zero or less, then flushes and closes both the
     * buffered wrappers and the raw streams, so neither stream can be used by the caller
     * afterwards.
     */
    private void copyStream(InputStream is, OutputStream os) throws IOException {
        int len;
        BufferedInputStream bis = new BufferedInputStream(is);
        BufferedOutputStream bos = new BufferedOutputStream(os);
        byte[] buf = new byte[8192];
        while (true) {
            len = bis.read(buf);
            if (len <= 0)
                break;
            bos.write(buf, 0, len);
        }
        bos.flush();
        bos.close();
        os.close();
        bis.close();
        is.close();
    }

    /**
     * The host's own library directory decides first: a path ending in arm64 accepts only
     * arm64-v8a entries, and one ending in arm accepts armeabi-v7a and armeabi. Otherwise the
     * reported ABI picks a single folder, and an unrecognised ABI falls back to armeabi. Example:
     * host dir ending in lib/arm with ABI arm64-v8a yields armeabi-v7a entries. cpuAbi must be
     * non-null whenever the directory check does not decide.
     */
    private boolean matchesAbi(String hostLibDir, String cpuAbi, String nativeFileName) {
        // 目标文件是否和当前宿主环境的处理器架构匹配
        if (hostLibDir.endsWith("arm64")) {
            return nativeFileName.startsWith("lib/arm64-v8a/");
        }
        if (hostLibDir.endsWith("arm")) {
            return nativeFileName.startsWith("lib/armeabi-v7a/") || nativeFileName.startsWith("lib/armeabi/");
        }
        if (cpuAbi.equalsIgnoreCase("x86")) {
            return nativeFileName.startsWith("lib/x86/");
        }
        if (cpuAbi.equalsIgnoreCase("x86_64")) {
            return nativeFileName.startsWith("lib/x86_64/");
        }
        if (cpuAbi.equalsIgnoreCase("arm64-v8a")) {
            return nativeFileName.startsWith("lib/arm64-v8a/");
        }
        if (cpuAbi.equalsIgnoreCase("armeabi-v7a")) {
            return nativeFileName.startsWith("lib/armeabi-v7a/");
        }
        return nativeFileName.startsWith("lib/armeabi/");
    }

    /**
     * 根据宿主的处理器架构，自动选择匹配的so，拷贝到指定的目录下
     */
    public void extractLibs(File apkFile, Context context, File targetPath) throws IOException {
        long startTime = System.currentTimeMillis();
        // 获取当前设备的处理器架构
        String cpuAbi = readCpuAbi();
        PluginLog.logDebugWithTag("NativeLibManager", "arch " + cpuAbi);

        // The last segment of this path names the instruction set the host was installed for,
        // which matchesAbi checks before the device ABI.
        String hostLibDir = context.getApplicationInfo().nativeLibraryDir;
        PluginLog.logDebugWithTag("NativeLibManager", "host nativeLibraryDir : " + hostLibDir);
        ZipFile apk = new ZipFile(apkFile.getAbsolutePath());
        try {
            Enumeration<? extends ZipEntry> it = apk.entries();
            // File names already written in this run; the first matching entry wins, so
            // lib/x86/a.so and lib/x86/sub/a.so produce one a.so.
            Set<String> copiedEntryNames = new HashSet<>();
            String base = "lib/";
            while (it.hasMoreElements()) {
                ZipEntry entry = it.nextElement();
                String entryName = entry.getName();
                if (entryName.startsWith(base) == false) {
                    // skip unrelated files
                    continue;
                }
                if (matchesAbi(hostLibDir, cpuAbi, entryName) == false)
                    // skip unmatched abi
                    continue;

                // assume file always not directory, always like to : lib/{type}/x.so , or lib/{type}/subpath/x.so
                String fileName = entryName.substring(entryName.lastIndexOf('/') + 1);
                if (copiedEntryNames.contains(fileName)) {
                    continue;
                }
                PluginLog.logDebugFormat("NativeLibManager", "ready copy <%s> to <%s>", entryName, targetPath);
                // Entries are flattened into targetPath by bare name, overwriting any file of the
                // same name already there.
                File outputLibFile = new File(targetPath, fileName);
                try (FileOutputStream os = new FileOutputStream(outputLibFile);
                     InputStream is = apk.getInputStream(entry)) {
                    copyStream(is, os);
                }
                copiedEntryNames.add(fileName);
            }
            copiedEntryNames.clear();
        } finally {
            // Closes the zip even when a copy throws; the IOException still reaches the caller and
            // later entries are not copied.
            apk.close();
        }
        PluginLog.logDebugWithTag("NativeLibManager", "Done! +" + (System.currentTimeMillis() - startTime) + "ms");
    }

}
