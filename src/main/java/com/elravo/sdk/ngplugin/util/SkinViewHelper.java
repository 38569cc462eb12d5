/*
 * Adapts views inflated for a plugin: installs a SkinFactory as both factories of a
 * LayoutInflater, renumbers app-package view ids and RelativeLayout rule targets through the
 * plugin's skin resource manager, swaps text attributes for strings held by TextCacheManager, and
 * applies a typeface down a view tree. applyDynamicText clears the static attrResIds map, fills it
 * from the view's AttributeSet via collectDynamicAttributes, then dispatches by view type to
 * private helpers that turn a resource id into its entry name and use it as the text cache key.
 * md5 and bytesToHex are a separate digest helper.
 */
package com.elravo.sdk.ngplugin.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.Toolbar;

import com.elravo.sdk.ngplugin.PluginLog;
import com.elravo.sdk.ngplugin.PluginManager;
import com.elravo.sdk.ngplugin.dynamic.TextCacheManager;
import com.elravo.sdk.ngplugin.loader.PluginLocaleConfig;
import com.elravo.sdk.ngplugin.skin.SkinFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkinViewHelper {

    /**
     * Attribute names collectDynamicAttributes keeps; the static block fills it once with eight
     * entries, and contains scans them linearly.
     */
    private static final List<String> dynamicAttrNames = new ArrayList<>();
    /**
     * Scratch map from attribute name to resource id. It is filled by collectDynamicAttributes and
     * emptied at the start and end of applyDynamicText. Every caller shares it, so calls must not
     * interleave across threads.
     */
    private static final Map<String, Integer> attrResIds = new HashMap<>();

    static {
        dynamicAttrNames.add("text");
        dynamicAttrNames.add("hint");
        dynamicAttrNames.add("title");
        dynamicAttrNames.add("textOn");
        dynamicAttrNames.add("textOff");
        dynamicAttrNames.add("subtitle");
        dynamicAttrNames.add("queryHint");
        dynamicAttrNames.add("completionHint");
    }

    /**
     * 创建字体对象
     */
    public static Typeface loadTypeface(AssetManager assets, String fontResName, PluginLocaleConfig pluginLocaleConfig) {
        Typeface typeface = null;
        // A missing config or AssetManager returns null at once, since even the default font is
        // read from assets.
        if (pluginLocaleConfig == null) {
            return null;
        }
        String tag = pluginLocaleConfig.getTag();
        if (assets == null) {
            return null;
        }
        try {
            try {
                if ((tag != null) && !TextUtils.isEmpty(tag)) {
                    // A tag like "x/assets/fonts/a.ttf" is cut after the first "assets/" to
                    // "fonts/a.ttf" and read from the AssetManager; a tag containing "assets"
                    // without a following slash leaves no index 1, and the inner catch turns that
                    // into the default font.
                    if (tag.contains("assets")) {
                        //路径在assets下时，从assets取字体文件
                        tag = tag.split("assets/", 2)[1];
                        typeface = Typeface.createFromAsset(assets, tag);
                    } else {
                        //否则按文件路径取字体文件
                        typeface = Typeface.createFromFile(tag);
                    }
                }
            } catch (Exception e) {
                // 配置的字体取不到时，继续使用下面的默认字体
            }
            // Also reached when no tag was set; if fonts/font.ttf fails too, the outer catch
            // swallows it and null is returned.
            if (typeface == null) {
                //如果上面都获取不到，使用assets下的默认字体
                typeface = Typeface.createFromAsset(assets, "fonts" + File.separator + "font.ttf");
            }
        } catch (Exception e) {
        }
        return typeface;
    }

    public static String bytesToHex(byte[] md5Bytes) {
        if (md5Bytes == null) {
            return "";
        }
        StringBuilder hexValue = new StringBuilder();
        for (byte md5Byte : md5Bytes) {
            // Masking gives 0..255 and single digits get a leading zero, so byte -1 becomes "ff"
            // and 10 becomes "0a"; non-null input always yields twice its length in characters,
            // and null yields "".
            int val = md5Byte & 0xff;
            if (Integer.toHexString(val).length() == 1) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    private static void applyCompletionHint(int resId, View view, String pluginKey) {
        if (resId != 0) {
            // Every apply helper follows this pattern: a zero id is skipped, the id becomes its
            // entry name in the plugin's Resources, and that name is the TextCacheManager key, so
            // an id for string "welcome" is looked up under "welcome". A view with no cached text
            // keeps its inflated value, and an id the plugin's Resources do not know throws
            // Resources.NotFoundException out to the caller.
            String key = PluginManager.getInstance(pluginKey).getSkinResManager().getResources().getResourceEntryName(resId);
            if (TextCacheManager.getInstance().texts != null && TextCacheManager.getInstance().texts.containsKey(key)) {
                String content = TextCacheManager.getInstance().texts.get(key);
                ((AutoCompleteTextView) view).setCompletionHint(content);
                PluginLog.logDetail("setCompletionHint key: " + key + " value: " + content);
            }
        }
    }

    public static void installSkinFactory(Context context, String pluginKey) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        try {
            SkinFactory f = new SkinFactory(pluginKey);
            Field factoryField = LayoutInflater.class.getDeclaredField("mFactory");
            Field factory2Field = LayoutInflater.class.getDeclaredField("mFactory2");
            factoryField.setAccessible(true);
            factory2Field.setAccessible(true);
            // One SkinFactory goes into both private fields, replacing any factory already set
            // where setFactory2 would throw; both field lookups happen first, so if either is
            // missing neither field is written and the error is only printed.
            factoryField.set(layoutInflater, f);
            factory2Field.set(layoutInflater, f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds to the shared attrResIds without clearing it; applyDynamicText clears it before
     * calling.
     */
    public static void collectDynamicAttributes(AttributeSet attrs) {
        // Every attribute of the element is scanned, and a later attribute with the same name
        // overwrites the id stored earlier.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String attrName = attrs.getAttributeName(i);
            if (dynamicAttrNames.contains(attrName)) { // 找出待设置的动态属性
                String attrValue = attrs.getAttributeValue(i);
                if (attrValue.startsWith("@")) { // 只有 @3123123 这种形式，才可以是resId
                    // The value must be '@' plus a decimal id, so "@2131689472" stores 2131689472;
                    // any other text after '@' makes parseInt throw NumberFormatException, which
                    // is not caught here.
                    int resId = Integer.parseInt(attrValue.substring(1));
                    attrResIds.put(attrName, resId); // 暂存待设置的资源id
                }
            }
        }
    }

    public static void installSkinFactory(LayoutInflater inflater, String pluginKey) {
        try {
            // Same field writes as the Context overload, but on the inflater passed in rather than
            // the one LayoutInflater.from returns.
            SkinFactory f = new SkinFactory(pluginKey);
            Field factoryField = LayoutInflater.class.getDeclaredField("mFactory");
            Field factory2Field = LayoutInflater.class.getDeclaredField("mFactory2");
            factoryField.setAccessible(true);
            factory2Field.setAccessible(true);
            factoryField.set(inflater, f);
            factory2Field.set(inflater, f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyTypeface(View view, Typeface typeface) {
        // A null view or typeface does nothing; Buttons and EditTexts are TextViews and get the
        // font directly, ViewGroups are walked depth first, and any other view is left alone.
        if ((view != null) && (typeface != null)) {
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(typeface);
            } else if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    applyTypeface(vg.getChildAt(i), typeface);
                }
            }
        }
    }

    public static void applyDynamicText(View view, AttributeSet attrs, String pluginKey) {
        // Nothing happens unless a non-empty plugin key is given and that plugin's dynamic text
        // switch is on.
        if ((pluginKey != null) && !TextUtils.isEmpty(pluginKey)
                && PluginManager.getInstance(pluginKey).getDynamicTextSwitch()) {
            attrResIds.clear();
            collectDynamicAttributes(attrs);
            // Switch, ToggleButton and AutoCompleteTextView are also TextViews, so they get text
            // and hint here before their own attributes below; SearchView is a layout, not a
            // TextView.
            if (view instanceof TextView) {
                if (attrResIds.containsKey("text")) {
                    applyText(attrResIds.get("text"), view, pluginKey);
                }
                if (attrResIds.containsKey("hint")) {
                    applyHint(attrResIds.get("hint"), view, pluginKey);
                }
            }

            if (view instanceof SearchView && attrResIds.containsKey("queryHint")) {
                applyQueryHint(attrResIds.get("queryHint"), view, pluginKey);
            }

            if (view instanceof Switch) {
                if (attrResIds.containsKey("textOn")) {
                    applyTextOnSwitch(attrResIds.get("textOn"), view, pluginKey);
                }
                if (attrResIds.containsKey("textOff")) {
                    applyTextOffSwitch(attrResIds.get("textOff"), view, pluginKey);
                }
            }

            if (view instanceof ToggleButton) {
                if (attrResIds.containsKey("textOn")) {
                    applyTextOnToggle(attrResIds.get("textOn"), view, pluginKey);
                }
                if (attrResIds.containsKey("textOff")) {
                    applyTextOffToggle(attrResIds.get("textOff"), view, pluginKey);
                }
            }

            if (view instanceof AutoCompleteTextView && attrResIds.containsKey("completionHint")) {
                applyCompletionHint(attrResIds.get("completionHint"), view, pluginKey);
            }

            // android.widget.Toolbar exists only from API 21, so older devices never touch the
            // class.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (view instanceof Toolbar) {
                    if (attrResIds.containsKey("title")) {
                        applyTitle(attrResIds.get("title"), view, pluginKey);
                    }
                    if (attrResIds.containsKey("subtitle")) {
                        applySubtitle(attrResIds.get("subtitle"), view, pluginKey);
                    }
                }
            }
            // Clearing here and before collecting keeps this view's ids out of the next view, also
            // when an apply step throws.
            attrResIds.clear();
        }
    }

    /**
     * 为SDK 21以下的三星手机上的TextView设置mTextSelectHandleRes
     */
    public static void fixSamsungTextSelectHandle(View view, String pluginKey) {
        // Runs only when Build.BRAND equals the lowercase literal exactly, the device is below API
        // 21, the plugin key is non-empty and that plugin applies a skin.
        if (Build.BRAND.equals("samsung")
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) && (pluginKey != null)
                && !TextUtils.isEmpty(pluginKey)
                && PluginManager.getInstance(pluginKey).getApplySkin()) {
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                try {
                    Field f = TextView.class.getDeclaredField("mTextSelectHandleRes");
                     // The drawable id is looked up by name in the framework "android" package
                     // through the application context; if the name is absent getIdentifier
                     // returns 0 and that 0 is written into the field.
                     int resId = tv.getContext().getApplicationContext()
                            .getResources().getIdentifier("text_select_handle_middle", "drawable", "android");
                    f.setAccessible(true);
                    f.set(tv,resId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void applyHint(int resId, View view, String pluginKey) {
        // Same lookup as applyCompletionHint; applyDynamicText calls this only for a TextView, so
        // the cast holds.
        if (resId != 0) {
            String key = PluginManager.getInstance(pluginKey).getSkinResManager().getResources().getResourceEntryName(resId);
            if (TextCacheManager.getInstance().texts != null && TextCacheManager.getInstance().texts.containsKey(key)) {
                String content = TextCacheManager.getInstance().texts.get(key);
                ((TextView) view).setHint(content);
                PluginLog.logDetail("setHint  key: " + key + " value: " + content);
            }
        }
    }

    public static void replaceViewIds(View view, String pluginKey) {
        if (view == null) {
            return;
        }
        int originId = view.getId();
        int targetId;
        // Rule targets go through the same antiGetIdentifier mapping as view ids, so they keep
        // naming the same siblings once those are renumbered further down the walk.
        updateRelativeLayoutRules(view, pluginKey);
        // The shift leaves the package byte: 0x7f0a0012 gives 0x7f and is remapped, a framework id
        // like 0x01020002 gives 1 and View.NO_ID gives -1, so both are kept; package bytes 0x80
        // and above shift to negatives, so only 0x7f passes.
        if ((originId >> 24) >= 0x7f) { //重新设置view id
            try {
                targetId = PluginManager.getInstance(pluginKey).getSkinResManager().antiGetIdentifier(originId);  //新的id
                PluginLog.logDetail("旧新id对比 findViewById: " + originId + " " + targetId);
                view.setId(targetId);
            } catch (Exception e) {
                PluginLog.logDetail("replaceId 异常");
                e.printStackTrace();
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                replaceViewIds(viewGroup.getChildAt(i), pluginKey);
            }
        }
    }

    /**
     * Returns the 16-byte MD5 digest of the whole array, or null when the platform lacks MD5; fed
     * to bytesToHex it gives 32 hex characters.
     */
    public static byte[] md5(byte[] content) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        digest.update(content);
        return digest.digest();
    }

    private static void applyQueryHint(int resId, View view, String pluginKey) {
        // Same lookup as applyCompletionHint; the caller checks for SearchView first.
        if (resId != 0) {
            String key = PluginManager.getInstance(pluginKey).getSkinResManager().getResources().getResourceEntryName(resId);
            if (TextCacheManager.getInstance().texts != null && TextCacheManager.getInstance().texts.containsKey(key)) {
                String content = TextCacheManager.getInstance().texts.get(key);
                ((SearchView) view).setQueryHint(content);
                PluginLog.logDetail("setQueryHint key: " + key + " value: " + content);
            }
        }
    }

    private static void updateRelativeLayoutRules(View view, String pluginKey) {
        if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            //遍历lp的所有rule
            int[] rules = lp.getRules();
            // Each index is a rule verb such as RelativeLayout.LEFT_OF; unset rules hold 0 and
            // boolean rules such as ALIGN_PARENT_TOP hold TRUE (-1), whose top bytes fail the
            // check, so only id-valued rules are remapped.
            for (int i = 0; i < rules.length; i++) {
                PluginLog.logDetail("updateRelativeLayoutLayoutParam: " + rules[i]);
                if ((rules[i] >> 24) >= 0x7f) {
                    //重新添加新的rule
                    int id = PluginManager.getInstance(pluginKey).getSkinResManager().antiGetIdentifier(rules[i]);
                    lp.addRule(i, id);
                    PluginLog.logDetail("updateRelativeLayoutLayoutParams更新的控件id为 原来的ID: "+ rules[i] + " 之后的ID: " + id);
                }
            }
            // getRule(int) needs API 23; it reads after the loop, so the already remapped RIGHT_OF
            // and LEFT_OF targets are copied into END_OF and START_OF and those rules name the
            // same sibling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if ((lp.getRule(RelativeLayout.RIGHT_OF) >> 24) >= 0x7f) {
                    lp.addRule(RelativeLayout.END_OF, lp.getRule(RelativeLayout.RIGHT_OF));
                }
                if ((lp.getRule(RelativeLayout.LEFT_OF) >> 24) >= 0x7f) {
                    lp.addRule(RelativeLayout.START_OF, lp.getRule(RelativeLayout.LEFT_OF));
                }
            }
            // Reassigning the params requests a new layout, so the changed rules take effect.
            view.setLayoutParams(lp);
        }
    }

    private static void applySubtitle(int resId, View view, String pluginKey) {
        // Same lookup; reached only for a Toolbar on API 21 or later.
        if (resId != 0) {
            String key = PluginManager.getInstance(pluginKey).getSkinResManager().getResources().getResourceEntryName(resId);
            if (TextCacheManager.getInstance().texts != null && TextCacheManager.getInstance().texts.containsKey(key)) {
                String content = TextCacheManager.getInstance().texts.get(key);
                ((Toolbar) view).setSubtitle(content);
                PluginLog.logDetail("setSubTitle key: " + key + " value: " + content);
            }
        }
    }

    private static void applyText(int resId, View view, String pluginKey) {
        // Same lookup as applyCompletionHint; setText replaces the text set during inflation.
        if (resId != 0) {
            String key = PluginManager.getInstance(pluginKey).getSkinResManager().getResources().getResourceEntryName(resId);
            if (TextCacheManager.getInstance().texts != null && TextCacheManager.getInstance().texts.containsKey(key)) {
                String content = TextCacheManager.getInstance().texts.get(key);
                ((TextView) view).setText(content);
                PluginLog.logDetail("setText key: " + key + " value: " + content);
            }
        }
    }

    private static void applyTextOffSwitch(int resId, View view, String pluginKey) {
        // Used only for a Switch; ToggleButton gets its own helper because each class declares its
        // own setTextOff.
        if (resId != 0) {
            String key = PluginManager.getInstance(pluginKey).getSkinResManager().getResources().getResourceEntryName(resId);
            if (TextCacheManager.getInstance().texts != null && TextCacheManager.getInstance().texts.containsKey(key)) {
                String content = TextCacheManager.getInstance().texts.get(key);
                ((Switch) view).setTextOff(content);
                PluginLog.logDetail("setTextOffForSwitch key: " + key + " value: " + content);
            }
        }
    }

    private static void applyTextOffToggle(int resId, View view, String pluginKey) {
        // Same lookup; called only after the ToggleButton check.
        if (resId != 0) {
            String key = PluginManager.getInstance(pluginKey).getSkinResManager().getResources().getResourceEntryName(resId);
            if (TextCacheManager.getInstance().texts != null && TextCacheManager.getInstance().texts.containsKey(key)) {
                String content = TextCacheManager.getInstance().texts.get(key);
                ((ToggleButton) view).setTextOff(content);
                PluginLog.logDetail("setTextOffForToggleButton key: " + key + " value: " + content);
            }
        }
    }

    private static void applyTextOnSwitch(int resId, View view, String pluginKey) {
        // Same lookup; called only after the Switch check.
        if (resId != 0) {
            String key = PluginManager.getInstance(pluginKey).getSkinResManager().getResources().getResourceEntryName(resId);
            if (TextCacheManager.getInstance().texts != null && TextCacheManager.getInstance().texts.containsKey(key)) {
                String content = TextCacheManager.getInstance().texts.get(key);
                ((Switch) view).setTextOn(content);
                PluginLog.logDetail("setTextOnForSwitch key: " + key + " value: " + content);
            }
        }
    }

    private static void applyTextOnToggle(int resId, View view, String pluginKey) {
        // Same lookup; called only after the ToggleButton check.
        if (resId != 0) {
            String key = PluginManager.getInstance(pluginKey).getSkinResManager().getResources().getResourceEntryName(resId);
            if (TextCacheManager.getInstance().texts != null && TextCacheManager.getInstance().texts.containsKey(key)) {
                String content = TextCacheManager.getInstance().texts.get(key);
                ((ToggleButton) view).setTextOn(content);
                PluginLog.logDetail("setTextOnForToggleButton key: " + key + " value: " + content);
            }
        }
    }

    private static void applyTitle(int resId, View view, String pluginKey) {
        // Same lookup; reached only for a Toolbar on API 21 or later.
        if (resId != 0) {
            String key = PluginManager.getInstance(pluginKey).getSkinResManager().getResources().getResourceEntryName(resId);
            if (TextCacheManager.getInstance().texts != null && TextCacheManager.getInstance().texts.containsKey(key)) {
                String content = TextCacheManager.getInstance().texts.get(key);
                ((Toolbar) view).setTitle(content);
                PluginLog.logDetail("setTitle key: " + key + " value: " + content);
            }
        }
    }
}
