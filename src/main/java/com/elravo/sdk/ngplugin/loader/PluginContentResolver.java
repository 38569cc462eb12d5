package com.elravo.sdk.ngplugin.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.content.IContentProvider;

import com.elravo.sdk.ngplugin.util.PluginTagLog;

import java.lang.reflect.Method;

/**
 * Content resolver handed to plugin code through PluginContext; one instance is shared via
 * PluginCore.
 */
public class PluginContentResolver extends ContentResolver {

    public PluginContentResolver(Context context, PluginPackage pluginPackage) {
        super(context);
        ContentResolver hostcr = context.getContentResolver();
        initAcquireProviderMethods();
    }

    private Method acquireProviderMethod;
    private Method acquireExistingProviderMethod;
    private Method acquireUnstableProviderMethod;

    /**
     * Looks up the hidden acquire methods of ContentResolver by reflection. On the first failure
     * it logs and stops, leaving that method and every later one null.
     */
    private void initAcquireProviderMethods() {
        try {
            this.acquireProviderMethod = ContentResolver.class.getDeclaredMethod("acquireProvider", Context.class, String.class);
            this.acquireProviderMethod.setAccessible(true);
            this.acquireExistingProviderMethod = ContentResolver.class.getDeclaredMethod("acquireExistingProvider", Context.class, String.class);
            this.acquireExistingProviderMethod.setAccessible(true);
            this.acquireUnstableProviderMethod = ContentResolver.class.getDeclaredMethod("acquireUnstableProvider", Context.class, String.class);
            this.acquireUnstableProviderMethod.setAccessible(true);
        } catch (Exception e) {
            PluginTagLog.logErrorWithTag("PluginContentResolver", " initAcquireProviderMethods Exception : " + e.getMessage());
        }
    }

    @Override
    protected IContentProvider acquireProvider(Context c, String name) {
        throw new AbstractMethodError();
    }

    @Override
    protected IContentProvider acquireUnstableProvider(Context c, String name) {
        throw new AbstractMethodError();
    }
}
