/*
 * Builds the test skin apk and a carrier apk once per JVM, in one shared temporary directory.
 * skinApk writes a manifest and resources there, packages them with aapt, and rewrites the zip to
 * add three native library entries. It then creates a PKCS12 key with keytool, v1-signs the apk
 * with jarsigner, and keeps the MD5 hex of the signing certificate. carrierApk calls skinApk first
 * so that dir and skin are set, then packages the skin as an asset of a second apk. write and run
 * both resolve paths against dir, so they only work after skinApk has created it.
 */
package com.elravo.sdk.ngplugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import com.elravo.sdk.ngplugin.util.SkinViewHelper;

/** Builds the test skin apk with aapt (libs added with java.util.zip, v1-signed with jarsigner). */
final class SkinKit {
    /**
     * The manifest package, the component names and the provider authority are all built from this
     * value, and the loader tests compare the loaded package name against it.
     */
    static final String PKG = "com.elravo.skin";
    /**
     * Added to each root element so that aapt can resolve the android: attributes.
     */
    private static final String A = "xmlns:android=\"http://schemas.android.com/apk/res/android\"";
    /**
     * dir is shared by write and run, and is set once by skinApk; skin and carrier hold the built
     * files so that later calls return them.
     */
    private static File dir, skin, carrier;
    /**
     * Hex MD5 of the certificate's DER encoding; it stays null until skinApk has reached its last
     * step.
     */
    static String signatureMd5;

    /**
     * Synchronized, and the null check on skin means a second caller gets the file the first call
     * built.
     */
    static synchronized File skinApk() throws Exception {
        if (skin != null) return skin;
        dir = Files.createTempDirectory("skin").toFile();
        // versionCode 3 and versionName 1.3 are the values the loader tests check against; a
        // required version of 3 passes and 4 fails.
        write("AndroidManifest.xml", "<manifest " + A + " package=\"" + PKG + "\" android:versionCode=\"3\""
                + " android:versionName=\"1.3\"><application android:theme=\"@style/SkinTheme\">"
                + "<activity android:name=\"" + PKG + ".MainActivity\"/><service android:name=\"" + PKG + ".SkinService\"/>"
                + "<receiver android:name=\"" + PKG + ".SkinReceiver\"/><provider android:name=\"" + PKG
                + ".SkinProvider\" android:authorities=\"" + PKG + ".files\"/></application></manifest>");
        write("res/values/strings.xml", "<resources><string name=\"key_confirm\">Skin OK</string></resources>");
        // A French variant, so that a loader set to the fr locale resolves key_confirm to "Peau
        // OK" instead of the default.
        write("res/values-fr/strings.xml", "<resources><string name=\"key_confirm\">Peau OK</string></resources>");
        write("res/values/styles.xml", "<resources><style name=\"SkinTheme\" parent=\"@android:style/Theme.DeviceDefault\">"
                + "<item name=\"android:colorAccent\">#ff112233</item></style></resources>");
        // The @+id/rootLayout declaration comes before the layout_below reference to
        // @id/rootLayout in the same file.
        write("res/layout/skin.xml", "<RelativeLayout " + A + " android:id=\"@+id/skin_root\" android:layout_width=\"match_parent\""
                + " android:layout_height=\"match_parent\"><TextView android:id=\"@+id/rootLayout\" android:text=\"@string/key_confirm\""
                + " android:layout_width=\"wrap_content\" android:layout_height=\"wrap_content\"/><TextView android:id=\"@+id/below\""
                + " android:layout_below=\"@id/rootLayout\" android:layout_width=\"wrap_content\" android:layout_height=\"wrap_content\"/>"
                + "</RelativeLayout>");
        File plain = new File(dir, "plain.apk");
        // run uses dir as the working directory, so the relative -M and -S paths resolve there; -I
        // must name a framework apk on the host so that @android:style references resolve.
        run("aapt", "package", "-f", "-M", "AndroidManifest.xml", "-S", "res", "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", plain.getPath());
        skin = new File(dir, "skin.apk");
        try (ZipFile in = new ZipFile(plain); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(skin))) {
            for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements(); ) {
                // The copy constructor keeps each entry's name, method and other metadata from the
                // aapt output.
                ZipEntry entry = new ZipEntry(e.nextElement());
                // The source's compressed size no longer fits once ZipOutputStream recompresses
                // the entry, and the stream would raise a ZipException on the mismatch, so it is
                // cleared and recomputed.
                entry.setCompressedSize(-1);
                out.putNextEntry(entry);
                in.getInputStream(entry).transferTo(out);
            }
            // Adds one entry per ABI directory, each holding its own path as bytes, so the apk
            // carries native libraries for the loader to handle.
            for (String lib : new String[]{"lib/arm64-v8a/liba.so", "lib/armeabi-v7a/libb.so", "lib/x86_64/libc.so"}) {
                out.putNextEntry(new ZipEntry(lib));
                out.write(lib.getBytes());
            }
        }
        // Both tools come from the JDK that runs the tests.
        String bin = System.getProperty("java.home") + "/bin/";
        // Writes ks.p12 into dir; the directory is new for each build, so the alias does not
        // already exist.
        run(bin + "keytool", "-genkeypair", "-keystore", "ks.p12", "-storetype", "PKCS12", "-storepass", "secret123", "-alias", "skin",
                "-dname", "CN=Skin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650");
        // Signs in place, adding the v1 META-INF entries to skin.apk.
        run(bin + "jarsigner", "-keystore", "ks.p12", "-storepass", "secret123", skin.getPath(), "skin");
        // Reloads the keystore so the certificate can be read; its MD5 is what the loaded
        // package's signatures.get(0) must equal.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(dir, "ks.p12"))) {
            ks.load(in, "secret123".toCharArray());
        }
        signatureMd5 = SkinViewHelper.bytesToHex(SkinViewHelper.md5(ks.getCertificate("skin").getEncoded()));
        return skin;
    }

    /** An apk whose assets hold skin.apk, for loading a skin from assets. */
    static synchronized File carrierApk() throws Exception {
        if (carrier != null) return carrier;
        // Calling skinApk() first makes sure dir and skin are set; assets then sits beside
        // skin.apk in the same temp directory.
        File assets = new File(skinApk().getParentFile(), "assets");
        assets.mkdirs();
        Files.copy(skin.toPath(), new File(assets, "skin.apk").toPath());
        // A bare manifest without resources; the carrier exists only to hold the asset.
        write("carrier/AndroidManifest.xml", "<manifest " + A + " package=\"com.elravo.carrier\"/>");
        carrier = new File(dir, "carrier.apk");
        // -A packs the assets directory, so the skin can be opened through an AssetManager under
        // the name "skin.apk".
        run("aapt", "package", "-f", "-M", "carrier/AndroidManifest.xml", "-A", "assets", "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", carrier.getPath());
        return carrier;
    }

    /**
     * Resolves name against dir and creates any missing parent directories, such as res/values-fr
     * or carrier, before writing.
     */
    private static void write(String name, String text) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
    }

    private static void run(String... cmd) throws Exception {
        // stderr is merged into stdout and read fully before waitFor, so the child cannot block on
        // a full pipe; a non-zero exit fails the test with the command line and its output.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new AssertionError(String.join(" ", cmd) + ": " + out);
    }
}
