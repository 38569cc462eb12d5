package com.elravo.sdk.ngplugin.skin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What a skin package must satisfy before SkinLoader accepts it: a version (a minimum versionCode,
 * or else an exact versionName) and at least one of the accepted signatures (hex MD5 of the
 * signing certificate, as SkinViewHelper.bytesToHex(SkinViewHelper.md5(cert bytes)) gives it).
 */
public class SkinCheckInfo {
    private final Integer minVersion;
    private final String skinSupportVersion;
    private final List<String> signatures;

    /** Accepts a skin whose versionCode is at least minVersion. */
    public SkinCheckInfo(int minVersion, String... signatures) {
        this(Integer.valueOf(minVersion), null, signatures);
    }

    /** Accepts a skin whose versionName equals skinSupportVersion. */
    public SkinCheckInfo(String skinSupportVersion, String... signatures) {
        this(null, skinSupportVersion, signatures);
    }

    private SkinCheckInfo(Integer minVersion, String skinSupportVersion, String... signatures) {
        this.minVersion = minVersion;
        this.skinSupportVersion = skinSupportVersion;
        this.signatures = new ArrayList<>(Arrays.asList(signatures == null ? new String[0] : signatures));
    }

    /**
     * @throws IllegalStateException when this check was made with a version name; SkinLoader then
     *                               compares getSkinSupportVersion() with the skin's versionName.
     */
    public int getMinVersion() {
        if (minVersion == null) {
            throw new IllegalStateException("no minimum versionCode, check the version name");
        }
        return minVersion;
    }

    public String getSkinSupportVersion() {
        return skinSupportVersion;
    }

    public List<String> getSignatures() {
        return signatures;
    }
}
