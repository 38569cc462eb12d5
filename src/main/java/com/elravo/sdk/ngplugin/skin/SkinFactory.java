/*
 * Acts as a LayoutInflater factory that builds each view itself by reflection. It then hands the
 * view to SkinViewHelper for the pluginKey's dynamic text and a text-selection-handle adjustment.
 * Short tag names are tried under three framework packages in turn, and constructors are cached
 * for all factories. Returning null leaves a tag to the inflater.
 */
package com.elravo.sdk.ngplugin.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.elravo.sdk.ngplugin.util.PluginLog;
import com.elravo.sdk.ngplugin.util.SkinViewHelper;

import java.lang.reflect.Constructor;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates each view of an inflated skin layout and gives it SkinViewHelper's dynamic text (and
 * the Samsung text-handle fix). A view it cannot create is left to the inflater (returns null).
 */
public class SkinFactory implements LayoutInflater.Factory2 {
    private static final String[] PREFIXES = {"android.widget.", "android.view.", "android.webkit."};
    /**
     * Shared by every SkinFactory and keyed by the full class name only.
     */
    private static final ConcurrentHashMap<String, Constructor<? extends View>> constructors = new ConcurrentHashMap<>();

    private final String pluginKey;

    public SkinFactory(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = createView(name, context, attrs);
        if (view != null) {
            SkinViewHelper.applyDynamicText(view, attrs, pluginKey);
            SkinViewHelper.fixSamsungTextSelectHandle(view, pluginKey);
        }
        return view;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return onCreateView(null, name, context, attrs);
    }

    private View createView(String name, Context context, AttributeSet attrs) {
        // These tags are handled by the inflater itself and name no view class to construct.
        if ("fragment".equals(name) || "include".equals(name) || "merge".equals(name) || "view".equals(name)) {
            return null;
        }
        // A dotted name is tried alone. For example, "TextView" becomes android.widget.TextView,
        // found at once, while "WebView" misses the first two prefixes and is found as
        // android.webkit.WebView.
        String[] candidates = name.indexOf('.') >= 0 ? new String[]{name} : prefixed(name);
        for (String className : candidates) {
            try {
                Constructor<? extends View> constructor = constructors.get(className);
                if (constructor == null) {
                    // Loaded without static initialisation through the context's class loader; the
                    // (Context, AttributeSet) constructor is the one inflation needs.
                    constructor = Class.forName(className, false, context.getClassLoader())
                            .asSubclass(View.class).getConstructor(Context.class, AttributeSet.class);
                    constructor.setAccessible(true);
                    constructors.put(className, constructor);
                }
                return constructor.newInstance(context, attrs);
            } catch (ClassNotFoundException e) {
                // try the next prefix
            } catch (Exception e) {
                // Any other failure, such as a missing constructor, ends the search instead of
                // trying further prefixes.
                PluginLog.logWarning("SkinFactory", "cannot create " + className + " : " + e);
                return null;
            }
        }
        return null;
    }

    private static String[] prefixed(String name) {
        String[] names = new String[PREFIXES.length];
        for (int i = 0; i < PREFIXES.length; i++) {
            names[i] = PREFIXES[i] + name;
        }
        return names;
    }
}
