/*
 * ContentResolver handed to plugin code that obtains every provider from the host application's
 * resolver. The constructor looks up the hidden acquire methods once by reflection. The three
 * acquire overrides route through invokeAcquire, which calls the matching hidden method on the
 * host resolver. Release and provider-death callbacks are forwarded directly, so providers come
 * from and return to the same resolver.
 */
package com.elravo.sdk.ngplugin.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.content.IContentProvider;

import com.elravo.sdk.ngplugin.util.PluginLog;

import java.lang.reflect.Method;

public class PluginContentResolver extends ContentResolver {

    public PluginContentResolver(Context context, PluginPackage pluginPackage) {
        super(context);
        this.hostContentResolver = context.getContentResolver();
        initAcquireProviderMethods();
    }

    /**
     * The host's resolver: every provider is acquired from and released to it.
     */
    private final ContentResolver hostContentResolver;

    private Method acquireProviderMethod;
    private Method acquireExistingProviderMethod;
    private Method acquireUnstableProviderMethod;

    /**
     * If one lookup throws, the methods found before it stay set and the later fields stay null;
     * invokeAcquire then logs and returns null for those.
     */
    private void initAcquireProviderMethods() {
        try {
            // These are hidden framework methods, so getDeclaredMethod with setAccessible is
            // needed, and a NoSuchMethodException here is caught below.
            this.acquireProviderMethod = ContentResolver.class.getDeclaredMethod("acquireProvider", Context.class, String.class);
            this.acquireProviderMethod.setAccessible(true);
            this.acquireExistingProviderMethod = ContentResolver.class.getDeclaredMethod("acquireExistingProvider", Context.class, String.class);
            this.acquireExistingProviderMethod.setAccessible(true);
            this.acquireUnstableProviderMethod = ContentResolver.class.getDeclaredMethod("acquireUnstableProvider", Context.class, String.class);
            this.acquireUnstableProviderMethod.setAccessible(true);
        } catch (Exception e) {
            PluginLog.logErrorWithTag("PluginContentResolver", " initAcquireProviderMethods Exception : " + e.getMessage());
        }
    }

    /**
     * Calls one of the hidden acquire methods on the host's resolver; null when the method was not
     * found or the call failed, which the framework treats as "unknown provider".
     */
    private IContentProvider invokeAcquire(Method method, Context c, String name) {
        if (method == null) {
            PluginLog.logErrorWithTag("PluginContentResolver", "acquire method missing for " + name);
            return null;
        }
        try {
            // Invoked on the host resolver rather than on this object: a reflective call
            // dispatches virtually, so invoking it on this would re-enter the override and
            // recurse.
            return (IContentProvider) method.invoke(hostContentResolver, c, name);
        } catch (Exception e) {
            PluginLog.logErrorWithTag("PluginContentResolver", "acquire " + name + " failed : " + e);
            return null;
        }
    }

    @Override
    protected IContentProvider acquireProvider(Context c, String name) {
        return invokeAcquire(acquireProviderMethod, c, name);
    }

    @Override
    protected IContentProvider acquireExistingProvider(Context c, String name) {
        return invokeAcquire(acquireExistingProviderMethod, c, name);
    }

    @Override
    protected IContentProvider acquireUnstableProvider(Context c, String name) {
        return invokeAcquire(acquireUnstableProviderMethod, c, name);
    }

    @Override
    public boolean releaseProvider(IContentProvider provider) {
        // Release goes to the same host resolver that did the acquire, so acquire and release stay
        // paired on one resolver.
        return hostContentResolver.releaseProvider(provider);
    }

    @Override
    public boolean releaseUnstableProvider(IContentProvider provider) {
        return hostContentResolver.releaseUnstableProvider(provider);
    }

    @Override
    public void unstableProviderDied(IContentProvider provider) {
        hostContentResolver.unstableProviderDied(provider);
    }
}
