/*
 * Copies one file from the app's assets into its private files directory under the same relative
 * path, with buildExternalPath giving the target and fileExists a guarded existence check.
 * copyAssetFile streams the asset in 1 KB chunks and reports success as a boolean, while I/O
 * failures are logged through PluginLog and become false.
 */
package com.elravo.sdk.ngplugin.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 将assets目录下的资源copy到应用包名目录下的统一方法
 */

public class AssetCopyUtil {

    /**
     * 将皮肤包文件从assets目录下copy到应用包名所在目录下
     */
    public static boolean copyAssetFile(Context con, String assetName) {
        if (TextUtils.isEmpty(assetName)) {
            return false;
        }
        // The check runs on the asset name itself as a relative path, not on dstPath, and a match
        // is only scheduled for deletion when the VM exits.
        if (fileExists(assetName)) {
            File file = new File(assetName);
            file.deleteOnExit();
        }
        String dstPath = buildExternalPath(con, assetName);
        File dstFile = new File(dstPath);

        String dstFileName = dstFile.getAbsolutePath();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = con.getAssets().open(assetName);
            // FileOutputStream creates or truncates the target but not its parent folders, so a
            // name such as "skin/a.json" needs <files dir>/skin to exist; otherwise this throws
            // and the method returns false.
            out = new FileOutputStream(dstFileName);
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream and the last chunk may be shorter than 1024, so
            // only the bytes read are written.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Returning here still runs finally, which closes both streams; a close error is only
            // printed and leaves the result unchanged.
            return true;
        } catch (IOException e) {
            PluginLog.logError("将皮肤包文件从assets目录下copy到应用包名所在目录下出错，暂时使用默认皮肤");
            PluginLog.logError("这里走了几次 " + assetName);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 检查文件是否存在
     */
    public static boolean fileExists(String strFile) {
        // Any exception, such as the NullPointerException the File constructor throws for a null
        // path, yields false.
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * 构建文件路径
     */
    public static String buildExternalPath(Context con, String path) {
        // For example, "skin/a.json" becomes "<files dir>/skin/a.json". The app's private files
        // dir keeps the copied plugin out of other apps' reach until it is loaded.
        return con.getFilesDir() + File.separator + path;
    }
}
