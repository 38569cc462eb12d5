/*
 * Wraps the host's PackageManager so that questions about the one loaded plugin are answered from
 * the plugin's own parsed data, while everything else goes unchanged to the host. Each
 * plugin-aware method fetches the current plugin package from PluginCore on every call. It then
 * matches that package either by package name or by a component's class name, and answers from its
 * PackageInfo, its component lookups or its Resources. When no plugin is loaded or nothing
 * matches, the same arguments go to the host manager captured at construction. Component matching
 * passes only the class name to the plugin lookups, so the package part of a ComponentName is
 * never compared. ResolveInfo objects built here carry only the component info field, and their
 * lists hold exactly one entry.
 */
package com.elravo.sdk.ngplugin.loader;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ChangedPackages;
import android.content.pm.FeatureInfo;
import android.content.pm.InstrumentationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.SharedLibraryInfo;
import android.content.pm.VersionedPackage;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.content.IntentSender;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.InstantAppInfo;
import android.content.pm.IntentFilterVerificationInfo;
import android.content.pm.KeySet;
import android.content.pm.PackageItemInfo;
import android.content.pm.VerifierDeviceIdentity;
import android.os.Handler;
import android.os.storage.VolumeInfo;

import com.elravo.sdk.ngplugin.util.PluginLog;

import java.util.Arrays;
import java.util.List;

/**
 * Extends the abstract framework class, so every abstract method has to be overridden here. Each
 * one with no plugin meaning delegates to basePackageManager with the same arguments, and its
 * return value or exception passes through unchanged.
 */
public class PluginPackageManager extends PackageManager {

    /**
     * Used only in getActivityIcon, to load the host application's icon as the last fallback; all
     * queries go through basePackageManager instead.
     */
    private Context context;

    /**
     * The host's manager, fetched once in the constructor. Every fallback and delegation uses this
     * one instance, so the plugin lookups below are the only answers that do not come from it.
     */
    private PackageManager basePackageManager;

    /**
     * The context must not be null. Its getPackageManager must give a manager other than this
     * object, because if it returned this wrapper, every delegation would call back into itself.
     */
    public PluginPackageManager(Context context) {
        this.context = context;
        this.basePackageManager = context.getPackageManager();
    }

    /**
     * No plugin check is done here: the package name goes straight to the host, even when it is
     * the plugin's name.
     */
    @Override
    public void addPackageToPreferred(String packageName) {
        basePackageManager.addPackageToPreferred(packageName);
    }

    @Override
    public boolean addPermission(PermissionInfo permissionInfo) {
        return basePackageManager.addPermission(permissionInfo);
    }

    @Override
    public boolean addPermissionAsync(PermissionInfo permissionInfo) {
        return basePackageManager.addPermissionAsync(permissionInfo);
    }

    @Override
    public void addPreferredActivity(IntentFilter filter, int match, ComponentName[] set, ComponentName activity) {
        basePackageManager.addPreferredActivity(filter,match,set,activity);
    }

    @Override
    public boolean canRequestPackageInstalls() {
        return basePackageManager.canRequestPackageInstalls();
    }

    @Override
    public String[] canonicalToCurrentPackageNames(String[] names) {
        return basePackageManager.canonicalToCurrentPackageNames(names);
    }

    /**
     * Permission checks have no plugin case. A permission asked about the plugin's package name is
     * answered by the host as for any other name.
     */
    @Override
    public int checkPermission(String s, String s1) {
        return basePackageManager.checkPermission(s, s1);
    }

    @Override
    public int checkSignatures(int i, int i1) {
        return basePackageManager.checkSignatures(i, i1);
    }

    /**
     * Both names go to the host unchanged. The plugin's package name is not matched against the
     * loaded plugin here, unlike in getPackageInfo.
     */
    @Override
    public int checkSignatures(String pkg1, String pkg2) {
        return basePackageManager.checkSignatures(pkg1, pkg2);
    }

    @Override
    public void clearInstantAppCookie() {
        basePackageManager.clearInstantAppCookie();
    }

    @Override
    public void clearPackagePreferredActivities(String s) {
        basePackageManager.clearPackagePreferredActivities(s);
    }

    @Override
    public String[] currentToCanonicalPackageNames(String[] names) {
        return basePackageManager.currentToCanonicalPackageNames(names);
    }

    @Override
    public void extendVerificationTimeout(int i, int i1, long l) {
        basePackageManager.extendVerificationTimeout(i, i1, l);
    }

    @Override
    public Drawable getActivityBanner(ComponentName activityName) throws NameNotFoundException {
        // Only a missing activity falls back to the host. Once the activity is found, its banner
        // id goes straight to the plugin resources, so a failed lookup there is thrown to the
        // caller; an activity without a banner gives null.
        PluginLog.logDebugWithTag("PluginPackageManager", "getActivityBanner : "+activityName.toShortString());
        PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
        if (pPackage != null){
            ActivityInfo actInfo = pPackage.findActivity(activityName.getClassName());
            if (actInfo != null){
                // A banner id of 0 means no banner and gives null without touching resources. A
                // nonzero id missing from the plugin resources raises the unchecked
                // Resources.NotFoundException, not the declared NameNotFoundException.
                return actInfo.banner != 0 ? pPackage.resources.getDrawable(actInfo.banner) : null;
            }
        }
        return basePackageManager.getActivityBanner(activityName);
    }

    @Override
    public Drawable getActivityBanner(Intent intent) throws NameNotFoundException {
        PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
        ComponentName component = intent.getComponent();
        if ((pPackage != null) && (component != null)){
            ActivityInfo actInfo = pPackage.findActivity(component.getClassName());
            if (actInfo != null){
                return actInfo.banner != 0 ? pPackage.resources.getDrawable(actInfo.banner) : null;
            }
        }
        return basePackageManager.getActivityBanner(intent);
    }

    @Override
    public Drawable getActivityIcon(ComponentName componentName) {
        // Three sources are tried in turn: the plugin resources, then the host lookup, then the
        // host application's icon. Each failure in the first two steps is logged and leaves
        // drawable null for the next step.
        PluginLog.logDebugWithTag("PluginPackageManager", "getActivityIcon : "+componentName.toShortString());
        PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
        Drawable drawable = null;
        if (pPackage != null){
            // Any exception in this block, whether the activity is not found or its icon cannot be
            // loaded, is logged and leaves drawable null, so the host is tried.
            try {
                ActivityInfo actInfo = pPackage.findActivity(componentName.getClassName());
                drawable = pPackage.resources.getDrawable(actInfo.icon);
            }catch (Exception e){
                PluginLog.logWarning("PluginPackageManager","getActivityIcon E1");
            }
        }

        if (drawable == null) {
            try {
                // The host's NameNotFoundException for an unknown component is caught here as
                // well, so it never reaches the caller of this method.
                drawable = basePackageManager.getActivityIcon(componentName);
            }catch (Exception e){
                PluginLog.logWarning("PluginPackageManager","getActivityIcon E2");
            }
        }

        if (drawable == null) {
            // Last resort: the host application's own icon, loaded through the host manager, so a
            // component known to neither side still gets a drawable.
            drawable = context.getApplicationInfo().loadIcon(basePackageManager);
        }
        return drawable;
    }

    @Override
    public Drawable getActivityIcon(Intent intent) {
        // An implicit intent names no plugin activity, so the host resolves it; when nothing
        // matches, the host application's icon is used as in the ComponentName overload.
        if (intent.getComponent() == null) {
            try {
                return basePackageManager.getActivityIcon(intent);
            } catch (NameNotFoundException e) {
                return context.getApplicationInfo().loadIcon(basePackageManager);
            }
        }
        // An explicit intent reuses the ComponentName overload and gets its three-step fallback;
        // only the component is looked at, not the intent's action or data.
        return getActivityIcon(intent.getComponent());
    }

    @Override
    public ActivityInfo getActivityInfo(ComponentName component, int flag) throws NameNotFoundException {
        // flag is not applied to a plugin result; it only reaches the host call at the end.
        PluginLog.logDebugWithTag("PluginPackageManager", "getActivityInfo ,component = " + component.flattenToString());
        String actName = component.getClassName();
        PluginLog.logDebugWithTag("PluginPackageManager", "getActivityInfo ,actName = " + actName);
        PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
        if (pPackage != null){
            ActivityInfo actInfo = pPackage.findActivity(actName);
            if (actInfo != null){
                return actInfo;
            }else {
                // a stub activity name is mapped to the plugin activity it stands for
                if (PluginResourceHelper.isStubActivity(actName)){
                    // The stub class name is swapped for the plugin activity it stands for, and
                    // that name is looked up in the plugin package. If it finds nothing, actInfo
                    // stays null.
                    String pluginAct = PluginCore.getInstance().getResourceHelper().getTargetActivityName(actName);
                    PluginLog.logDebugWithTag("PluginPackageManager", "getActivityInfo ,targetActName = " + pluginAct);
                    actInfo = pPackage.findActivity(pluginAct);
                }

                // Reached both for a stub that was mapped and for a non-stub name, in which case
                // actInfo is still null. Only a found activity returns here.
                if (actInfo != null)
                    return actInfo;
            }
        }
        // The host is given the caller's original component, not the mapped plugin class name.
        return basePackageManager.getActivityInfo(component,flag);
    }

    @Override
    public Drawable getActivityLogo(ComponentName componentName) throws NameNotFoundException {
        // Unlike the Intent overload below, plugin activities are not looked up here; the host
        // alone answers.
        return basePackageManager.getActivityLogo(componentName);
    }

    @Override
    public Drawable getActivityLogo(Intent intent) throws NameNotFoundException {
        PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
        ComponentName component = intent.getComponent();
        if ((pPackage != null) && (component != null)){
            ActivityInfo actInfo = pPackage.findActivity(component.getClassName());
            if (actInfo != null){
                // Same rule as the banner: a logo id of 0 gives null, and a nonzero id is read
                // from the plugin resources with no fallback if it is missing.
                return actInfo.logo != 0 ? pPackage.resources.getDrawable(actInfo.logo) : null;
            }
        }
        return basePackageManager.getActivityLogo(intent);
    }

    @SuppressLint("NewApi")
    @Override
    public List<PermissionGroupInfo> getAllPermissionGroups(int i) {
        return basePackageManager.getAllPermissionGroups(i);
    }

    @Override
    public Drawable getApplicationBanner(ApplicationInfo applicationInfo) {

        PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
        // Only the plugin's own ApplicationInfo with a banner is looked up in the plugin resources;
        // any other goes to the host.
        if ((pPackage != null) && pPackage.packageInfo.packageName.equals(applicationInfo.packageName)
                && (applicationInfo.banner != 0)){
            // Example: the plugin's ApplicationInfo with banner 0 skips this branch, and the host
            // is asked for a banner for that package. A nonzero banner that is missing from the
            // plugin resources is thrown, not sent to the host.
            return pPackage.resources.getDrawable(applicationInfo.banner);
        }
        return basePackageManager.getApplicationBanner(applicationInfo);
    }

    @Override
    public Drawable getApplicationBanner(String packageName) throws NameNotFoundException {
        PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
        // The plugin's own application banner answers only for the plugin's package name.
        if ((pPackage != null) && pPackage.packageInfo.packageName.equals(packageName)){
            // Hands the plugin's own ApplicationInfo to the overload above, which applies the
            // nonzero-banner check. A plugin without a banner therefore goes on to the host with
            // that info, not with the package name.
            return getApplicationBanner(pPackage.packageInfo.applicationInfo);
        }
        return basePackageManager.getApplicationBanner(packageName);
    }

    @Override
    public int getApplicationEnabledSetting(String packageName) {
        // No plugin check: the enabled state of any package, the plugin's included, is the host's
        // answer.
        return basePackageManager.getApplicationEnabledSetting(packageName);
    }

    @Override
    public Drawable getApplicationIcon(ApplicationInfo applicationInfo) {
        PluginLog.logDebugWithTag("PluginPackageManager", "getApplicationIcon : "+applicationInfo.className);
        PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
        // Same rule as the banner: only the plugin's own ApplicationInfo with an icon is resolved
        // against the plugin resources.
        if ((pPackage != null) && pPackage.packageInfo.packageName.equals(applicationInfo.packageName)
                && (applicationInfo.icon != 0)){
            // Example: an ApplicationInfo for the plugin's package with icon 0 falls through to
            // the host; a nonzero id is read from the plugin resources, and a missing id is thrown
            // to the caller.
            return pPackage.resources.getDrawable(applicationInfo.icon);
        }
        return basePackageManager.getApplicationIcon(applicationInfo);
    }

    @Override
    public Drawable getApplicationIcon(String packageName) throws NameNotFoundException {
        PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
        // Only the plugin's package name gets the plugin's icon.
        if ((pPackage != null) && pPackage.packageInfo.packageName.equals(packageName)){
            // Like the banner, this goes through the ApplicationInfo overload, so a plugin whose
            // info has icon 0 gets the host's icon lookup for that info.
            return getApplicationIcon(pPackage.packageInfo.applicationInfo);
        }
        return basePackageManager.getApplicationIcon(packageName);
    }

    @SuppressLint("NewApi")
    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flag) throws NameNotFoundException {
        PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
        // The plugin's package name gets the plugin's ApplicationInfo; the flag is not applied to
        // it. Every other name goes to the host.
        if ((pPackage != null) && pPackage.packageInfo.packageName.equals(packageName)){
            // The object held in the plugin's PackageInfo is returned directly, with no copy made
            // here, so a caller that changes its fields changes what later calls return.
            return pPackage.packageInfo.applicationInfo;
        }
        return basePackageManager.getApplicationInfo(packageName, flag);
    }

    @Override
    public CharSequence getApplicationLabel(ApplicationInfo applicationInfo) {
        PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
        if ((pPackage != null) && pPackage.packageInfo.packageName.equals(applicationInfo.packageName)){
            // Only a missing label resource falls back to the host. The label id is taken from
            // the caller's ApplicationInfo when it is the plugin's.
            try {
                // Example: a labelRes of 0 names no resource, so getText throws NotFoundException
                // and the host supplies the label. A nonzero string id from the plugin APK returns
                // that text. Note that labelRes is read from the caller's ApplicationInfo.
                return pPackage.resources.getText(applicationInfo.labelRes);
            } catch (Resources.NotFoundException e) {
                // fall back to the host package manager
            }
        }
        return basePackageManager.getApplicationLabel(applicationInfo);
    }

    @Override
    public Drawable getApplicationLogo(ApplicationInfo applicationInfo) {
        // Neither logo overload checks the plugin, so the plugin's package gets whatever logo the
        // host reports for that name.
        return basePackageManager.getApplicationLogo(applicationInfo);
    }

    @Override
    public Drawable getApplicationLogo(String packageName) throws NameNotFoundException {
        return basePackageManager.getApplicationLogo(packageName);
    }

    @SuppressLint("NewApi")
    @Override
    public ChangedPackages getChangedPackages(int sequenceNumber) {
        return basePackageManager.getChangedPackages(sequenceNumber);
    }

    @Override
    public int getComponentEnabledSetting(ComponentName componentName) {
        // Plugin components are not looked up here; the host decides the state of any
        // ComponentName, including one that names a plugin class.
        return basePackageManager.getComponentEnabledSetting(componentName);
    }

    @Override
    public Drawable getDefaultActivityIcon() {
        return basePackageManager.getDefaultActivityIcon();
    }

    @Override
    public Drawable getDrawable(String pkgName,int resId, ApplicationInfo appInfo) {
        PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
        // resId is read from the plugin resources only for the plugin's package name; appInfo is
        // ignored.
        if ((pPackage != null) && pPackage.packageInfo.packageName.equals(pkgName)){
            // Resources.getDrawable throws Resources.NotFoundException for an id that is absent
            // from the plugin resources, and it is not caught here.
            return pPackage.resources.getDrawable(resId);
        }
        return basePackageManager.getDrawable(pkgName, resId, appInfo);
    }

    @Override
    public List<ApplicationInfo> getInstalledApplications(int flag) {
        // Installed lists come only from the host, so a loaded plugin does not appear in them even
        // though getPackageInfo and getApplicationInfo answer for its name.
        return basePackageManager.getInstalledApplications(flag);
    }

    @SuppressLint("NewApi")
    @Override
    public List<PackageInfo> getInstalledPackages(int flag) {
        // As with applications, the plugin's PackageInfo is not added to this list.
        return basePackageManager.getInstalledPackages(flag);
    }

    @SuppressLint("NewApi")
    @Override
    public String getInstallerPackageName(String packageName) {
        PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
        // Reports the host app's package name as the installer of the plugin's package.
        if ((pPackage != null) && pPackage.packageInfo.packageName.equals(packageName)){
            // The answer is taken from PluginCore's app context, so it names the host application
            // whatever the plugin declares.
            return PluginCore.getInstance().getAppContext().getPackageName();
        }
        return basePackageManager.getInstallerPackageName(packageName);
    }

    @Override
    public byte[] getInstantAppCookie() {
        return basePackageManager.getInstantAppCookie();
    }

    @Override
    public int getInstantAppCookieMaxBytes() {
        return basePackageManager.getInstantAppCookieMaxBytes();
    }

    @Override
    public InstrumentationInfo getInstrumentationInfo(ComponentName componentName, int flag)
            throws NameNotFoundException {
        return basePackageManager.getInstrumentationInfo(componentName, flag);
    }

    @Override
    public Intent getLaunchIntentForPackage(String packageName) {
        // No launch intent is built for the plugin's package; the host answers even when the
        // plugin's name is passed.
        return basePackageManager.getLaunchIntentForPackage(packageName);
    }

    @Override
    public Intent getLeanbackLaunchIntentForPackage(String s) {
        return basePackageManager.getLeanbackLaunchIntentForPackage(s);
    }

    @Override
    public String getNameForUid(int i) {
        return basePackageManager.getNameForUid(i);
    }

    @Override
    public int[] getPackageGids(String packageName) throws NameNotFoundException {
        // Gid and uid lookups pass the name through unchanged, so the plugin's package name
        // reaches the host like any other.
        return basePackageManager.getPackageGids(packageName);
    }

    @SuppressLint("NewApi")
    @Override
    public int[] getPackageGids(String packageName, int flag) throws NameNotFoundException {
        return basePackageManager.getPackageGids(packageName, flag);
    }

    @SuppressLint("NewApi")
    @Override
    public PackageInfo getPackageInfo(VersionedPackage versionedPackage, int flag) throws NameNotFoundException {
        PluginLog.logDebugWithTag("PluginPackageManager", "getPackageInfo ,VersionedPackage = " + versionedPackage.toString());
        PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
        // As in the String overload below, only the plugin's package name gets the plugin's
        // PackageInfo.
        if ((pPackage != null) && pPackage.packageInfo.packageName.equals(versionedPackage.getPackageName())){
            return pPackage.packageInfo;
        }

        return basePackageManager.getPackageInfo(versionedPackage,flag);
    }

    @Override
    public PackageInfo getPackageInfo(String packageName, int flag) throws NameNotFoundException {
        PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
        // With no PackageInfo parsed yet, the name is not compared and the host answers.
        if ((pPackage != null) && (pPackage.packageInfo != null)){
            if (pPackage.packageInfo.packageName.equals(packageName)){
                // flag is not applied here. The plugin's PackageInfo is returned as parsed,
                // whatever fields the caller asked for.
                return pPackage.packageInfo;
            }
        }
        return basePackageManager.getPackageInfo(packageName, flag);
    }

    @SuppressLint("NewApi")
    @Override
    public PackageInstaller getPackageInstaller(){
        return basePackageManager.getPackageInstaller();
    }

    @Override
    public int getPackageUid(String packageName, int flag) throws NameNotFoundException {
        return basePackageManager.getPackageUid(packageName, flag);
    }

    @Override
    public String[] getPackagesForUid(int uid) {
        return basePackageManager.getPackagesForUid(uid);
    }

    @SuppressLint("NewApi")
    @Override
    public List<PackageInfo> getPackagesHoldingPermissions(String[] permissions, int flag) {
        // Only what the host reports is listed; the plugin's PackageInfo is not examined.
        return basePackageManager.getPackagesHoldingPermissions(permissions, flag);
    }

    @SuppressLint("NewApi")
    @Override
    public PermissionGroupInfo getPermissionGroupInfo(String name, int flag) throws NameNotFoundException {
        return basePackageManager.getPermissionGroupInfo(name,flag);
    }

    @SuppressLint("NewApi")
    @Override
    public PermissionInfo getPermissionInfo(String name, int flag) throws NameNotFoundException {
        return basePackageManager.getPermissionInfo(name, flag);
    }

    @Override
    public int getPreferredActivities(List<IntentFilter> outFilters, List<ComponentName> outActivities, String packageName) {
        return basePackageManager.getPreferredActivities(outFilters,outActivities,packageName);
    }

    @Override
    public List<PackageInfo> getPreferredPackages(int i) {
        return basePackageManager.getPreferredPackages(i);
    }

    @Override
    public ProviderInfo getProviderInfo(ComponentName component, int flag) throws NameNotFoundException {
        PluginLog.logDebugWithTag("PluginPackageManager", "getProviderInfo ,ComponentName = " + component.toShortString());
        PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
        if (pPackage != null){
            // Matched by class name only. Example: a ComponentName whose package is another app
            // but whose class equals a plugin provider's class gets the plugin's ProviderInfo, and
            // flag is not applied to it.
            ProviderInfo providerInfo = pPackage.findProvider(component.getClassName());
            if (providerInfo != null)
                return providerInfo;
        }
        return basePackageManager.getProviderInfo(component,flag);
    }

    @Override
    public ActivityInfo getReceiverInfo(ComponentName component, int flag) throws NameNotFoundException {
        PluginLog.logDebugWithTag("PluginPackageManager", "getReceiverInfo ,ComponentName = " + component.toShortString());
        PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
        if(pPackage != null){
            // Receivers are returned as ActivityInfo, as the framework's signature requires. They
            // are looked up through findReceiver, and the same class-name-only matching as for
            // providers applies.
            ActivityInfo receiverInfo = pPackage.findReceiver(component.getClassName());
            if (receiverInfo != null)
                return receiverInfo;
        }
        return basePackageManager.getReceiverInfo(component, flag);
    }

    @Override
    public Resources getResourcesForActivity(ComponentName componentName) throws NameNotFoundException {
        PluginLog.logDebugWithTag("PluginPackageManager", "getResourcesForActivity : "+componentName.toShortString());
        PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
        // The plugin resources are returned for the plugin's activities.
        if ((pPackage != null) && (pPackage.findActivity(componentName.getClassName()) != null)){
            return pPackage.resources;
        }
        return basePackageManager.getResourcesForActivity(componentName);
    }

    @Override
    public Resources getResourcesForApplication(ApplicationInfo app) throws NameNotFoundException {
        PluginLog.logDebugWithTag("PluginPackageManager", "getResourcesForApplication : "+app.packageName);
        PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
        // The plugin resources are returned for the plugin's own application.
        if ((pPackage != null) && pPackage.packageInfo.packageName.equals(app.packageName)){
            return pPackage.resources;
        }
        return basePackageManager.getResourcesForApplication(app);
    }

    @Override
    public Resources getResourcesForApplication(String packageName) throws NameNotFoundException {
        PluginLog.logDebugWithTag("PluginPackageManager", "getResourcesForApplication : "+packageName);
        PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
        // The plugin resources are returned for the plugin's package name.
        if ((pPackage != null) && pPackage.packageInfo.packageName.equals(packageName)){
            // This is the same Resources object that getDrawable, getText and getXml use for the
            // plugin's package name.
            return pPackage.resources;
        }
        return basePackageManager.getResourcesForApplication(packageName);
    }

    @Override
    public ServiceInfo getServiceInfo(ComponentName component, int flag) throws NameNotFoundException {
        PluginLog.logDebugWithTag("PluginPackageManager", "getServiceInfo ,ComponentName = " + component.toShortString());
        PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
        if (pPackage != null){
            // flag is not applied to a plugin service; it only reaches the host fallback.
            ServiceInfo serviceInfo = pPackage.findService(component.getClassName());
            if (serviceInfo != null)
                return serviceInfo;
        }
        return basePackageManager.getServiceInfo(component, flag);
    }

    @SuppressLint("NewApi")
    @Override
    public List<SharedLibraryInfo> getSharedLibraries(int i) {
        return basePackageManager.getSharedLibraries(i);
    }

    @SuppressLint("NewApi")
    @Override
    public FeatureInfo[] getSystemAvailableFeatures() {
        // System features and shared libraries are device-wide queries with no plugin case.
        return basePackageManager.getSystemAvailableFeatures();
    }

    @Override
    public String[] getSystemSharedLibraryNames() {
        return basePackageManager.getSystemSharedLibraryNames();
    }

    @Override
    public CharSequence getText(String packageName,int resid, ApplicationInfo appInfo) {
        PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
        // resid is read from the plugin resources only for the plugin's package name; appInfo is
        // ignored.
        if ((pPackage != null) && pPackage.packageInfo.packageName.equals(packageName)){
            // An id absent from the plugin resources raises Resources.NotFoundException from
            // getText, and the host is not tried.
            return pPackage.resources.getText(resid);
        }
        return basePackageManager.getText(packageName,resid,appInfo);
    }

    @SuppressLint("NewApi")
    @Override
    public Drawable getUserBadgedDrawableForDensity(Drawable drawable, UserHandle userHandle, Rect badgeLocation, int badgeDensity) {
        // Badging works on drawables or labels the caller already holds, so plugin and host items
        // are treated alike.
        return basePackageManager.getUserBadgedDrawableForDensity(drawable,userHandle,badgeLocation,badgeDensity);
    }

    @SuppressLint("NewApi")
    @Override
    public Drawable getUserBadgedIcon(Drawable drawable, UserHandle userHandle) {
        return basePackageManager.getUserBadgedIcon(drawable,userHandle);
    }

    @Override
    public CharSequence getUserBadgedLabel(CharSequence charSequence, UserHandle userHandle) {
        return basePackageManager.getUserBadgedLabel(charSequence, userHandle);
    }

    @Override
    public XmlResourceParser getXml(String packageName,int resId, ApplicationInfo appInfo) {
        PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
        // resId is parsed from the plugin resources only when the plugin's package is named.
        if ((pPackage != null) && pPackage.packageInfo.packageName.equals(packageName)){
            // The parser reads the plugin resources. As with any XmlResourceParser, the caller
            // closes it when done.
            return pPackage.resources.getXml(resId);
        }
        return basePackageManager.getXml(packageName,resId,appInfo);
    }

    @Override
    public boolean hasSystemFeature(String s) {
        return basePackageManager.hasSystemFeature(s);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean hasSystemFeature(String s, int i) {
        return basePackageManager.hasSystemFeature(s, i);
    }

    @Override
    public boolean isInstantApp() {
        // Reports the host application's own instant-app state; a plugin is not given one of its
        // own here.
        return basePackageManager.isInstantApp();
    }

    @SuppressLint("NewApi")
    @Override
    public boolean isInstantApp(String packageName) {
        return basePackageManager.isInstantApp(packageName);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean isPermissionRevokedByPolicy(String permName, String packageName) {
        return basePackageManager.isPermissionRevokedByPolicy(permName,packageName);
    }

    @Override
    public boolean isSafeMode() {
        return basePackageManager.isSafeMode();
    }

    @Override
    public List<ResolveInfo> queryBroadcastReceivers(Intent intent, int flag) {
        PluginLog.logDebugWithTag("PluginPackageManager", "queryBroadcastReceivers : "+intent.toString());
        ComponentName component = intent.getComponent();
        // When the intent's own component is null but its selector names one, matching uses the
        // selector. From here on intent refers to the selector, so the host fallback below also
        // receives the selector instead of the caller's intent.
        if(component==null && intent.getSelector()!=null){
            intent = intent.getSelector();
            component = intent.getComponent();
        }
        if (component != null) {
            PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
            if (pPackage != null) {
                ActivityInfo resInfo = pPackage.findReceiver(component.getClassName());
                if (resInfo != null) {
                    // The ResolveInfo carries only activityInfo; priority, match and filter fields
                    // keep their defaults.
                    ResolveInfo info = new ResolveInfo();
                    info.activityInfo = resInfo;
                    // Arrays.asList gives a fixed-size list of one, so a caller that adds or
                    // removes entries gets UnsupportedOperationException.
                    return Arrays.asList(info);
                }
            }
        }

        return basePackageManager.queryBroadcastReceivers(intent,flag);
    }

    @SuppressLint("NewApi")
    @Override
    public List<ProviderInfo> queryContentProviders(String s, int uid, int flag) {
        // Plugin providers are not listed here, even though resolveContentProvider can return one
        // by authority.
        return basePackageManager.queryContentProviders(s, uid, flag);
    }

    @Override
    public List<InstrumentationInfo> queryInstrumentation(String targetPackage, int flags) {
        return basePackageManager.queryInstrumentation(targetPackage,flags);
    }

    @Override
    public List<ResolveInfo> queryIntentActivities(Intent intent, int i) {
        PluginLog.logDebugWithTag("PluginPackageManager", "queryIntentActivities : "+intent.toString());

        ComponentName component = intent.getComponent();
        // Uses the same selector rule as queryBroadcastReceivers, including handing the selector
        // to the host when no plugin activity matches.
        if(component==null && intent.getSelector()!=null){
            intent = intent.getSelector();
            component = intent.getComponent();
        }
        if (component != null) {
            PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
            if (pPackage != null) {
                // Example: an intent whose component class is a plugin activity yields a
                // one-element list from the plugin. Any other explicit class, or an implicit
                // intent with no selector component, goes to the host.
                ActivityInfo resInfo = pPackage.findActivity(component.getClassName());
                if (resInfo != null) {
                    ResolveInfo info = new ResolveInfo();
                    info.activityInfo = resInfo;
                    return Arrays.asList(info);
                }
            }
        }
        return basePackageManager.queryIntentActivities(intent,i);
    }

    @Override
    public List<ResolveInfo> queryIntentActivityOptions(ComponentName caller,
                                                        Intent[] specifics, Intent intent, int flags) {
        // No plugin lookup is done for the specifics or for the main intent; the host answers for
        // all of them.
        return basePackageManager.queryIntentActivityOptions(caller, specifics, intent, flags);
    }

    @Override
    public List<ResolveInfo> queryIntentContentProviders(Intent intent, int flags) {
        // Content-provider intents have no plugin case, unlike resolveContentProvider.
        return basePackageManager.queryIntentContentProviders(intent, flags);
    }

    @Override
    public List<ResolveInfo> queryIntentServices(Intent intent, int i) {
        PluginLog.logDebugWithTag("PluginPackageManager", "queryIntentServices : "+intent.toString());

        ComponentName component = intent.getComponent();
        if(component==null && intent.getSelector()!=null){
            intent = intent.getSelector();
            component = intent.getComponent();
        }
        if (component != null) {
            PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
            if (pPackage != null) {
                ServiceInfo resInfo = pPackage.findService(component.getClassName());
                if (resInfo != null) {
                    ResolveInfo info = new ResolveInfo();
                    // serviceInfo, not activityInfo, is filled in here, which is the field callers
                    // read for services.
                    info.serviceInfo = resInfo;
                    return Arrays.asList(info);
                }
            }
        }

        return basePackageManager.queryIntentServices(intent,i);
    }

    @SuppressLint("NewApi")
    @Override
    public List<PermissionInfo> queryPermissionsByGroup(String name, int flag) throws NameNotFoundException {
        return basePackageManager.queryPermissionsByGroup(name, flag);
    }

    @Override
    public void removePackageFromPreferred(String s) {
        basePackageManager.removePackageFromPreferred(s);
    }

    @Override
    public void removePermission(String s) {
        basePackageManager.removePermission(s);
    }

    @Override
    public ResolveInfo resolveActivity(Intent intent, int i) {
        PluginLog.logDebugWithTag("PluginPackageManager", "resolveActivity : "+intent.toString());
        // Unlike queryIntentActivities, the selector is not consulted, and unlike getActivityInfo,
        // stub names are not mapped. Only an explicit component whose class is a plugin activity
        // resolves here.
        PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
        ComponentName component = intent.getComponent();
        if (pPackage != null){
            if (component != null){
                ActivityInfo actInfo = pPackage.findActivity(component.getClassName());
                if (actInfo != null){
                    ResolveInfo resolveInfo = new ResolveInfo();
                    resolveInfo.activityInfo = actInfo;
                    return resolveInfo;
                }
            }
        }
        return basePackageManager.resolveActivity(intent,i);
    }

    @Override
    public ProviderInfo resolveContentProvider(String name, int flags) {
        PluginLog.logDebugWithTag("PluginPackageManager", "resolveContentProvider : "+name);
        // The plugin's provider with this authority answers first, then the host's.
        ProviderInfo providerInfo = PluginCore.getInstance().getProviderInfo(name);
        if (providerInfo != null) {
            PluginLog.logDebugWithTag("PluginPackageManager", "get");

            // A provider without metaData is still returned; this check only logs it.
            if(providerInfo.metaData == null) {
                PluginLog.logDebugWithTag("PluginPackageManager", "bundle == null");
            }

            return providerInfo;
        }
        return basePackageManager.resolveContentProvider(name,flags);
    }

    @Override
    public ResolveInfo resolveService(Intent intent, int i) {
        PluginLog.logDebugWithTag("PluginPackageManager", "resolveService : "+intent.toString());
        // Same shape as resolveActivity: an explicit component only, the selector is ignored, and
        // the ResolveInfo has only serviceInfo set.
        PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
        ComponentName component = intent.getComponent();
        if (pPackage != null){
            if (component != null){
                ServiceInfo serviceInfo = pPackage.findService(component.getClassName());
                if (serviceInfo != null){
                    ResolveInfo resolveInfo = new ResolveInfo();
                    resolveInfo.serviceInfo = serviceInfo;
                    return resolveInfo;
                }
            }
        }
        return basePackageManager.resolveService(intent,i);
    }

    @SuppressLint("NewApi")
    @Override
    public void setApplicationCategoryHint(String packageName, int categoryHint) {
        basePackageManager.setApplicationCategoryHint(packageName,categoryHint);
    }

    @Override
    public void setApplicationEnabledSetting(String packageName,int newState, int flags) {
        // Enabling or disabling the plugin's package name is passed to the host like any other
        // name. setInstallerPackageName is the only setter in this class with a plugin check.
        basePackageManager.setApplicationEnabledSetting(packageName,newState,flags);
    }

    @Override
    public void setComponentEnabledSetting(ComponentName componentName,int newState, int flags) {
        // No mapping from plugin to stub names is done before the host sees componentName.
        basePackageManager.setComponentEnabledSetting(componentName, newState, flags);
    }

    @SuppressLint("NewApi")
    @Override
    public void setInstallerPackageName(String targetPackage,String installerPackageName) {
        PluginPackage pPackage = PluginCore.getInstance().getPluginPackage();
        // A no-op for the plugin's package; the host is told about installer changes of every
        // other package.
        if ((pPackage != null) && pPackage.packageInfo.packageName.equals(targetPackage)){
            return;
        }
        // The host only sees installer changes for names other than the loaded plugin's.
        basePackageManager.setInstallerPackageName(targetPackage,installerPackageName);
    }

    @Override
    public void updateInstantAppCookie(byte[] cookie) {
        basePackageManager.updateInstantAppCookie(cookie);
    }

    @Override
    public void verifyPendingInstall(int id, int verificationCode) {
        basePackageManager.verifyPendingInstall(id, verificationCode);
    }

    // The framework's hidden (@hide) abstract methods, which android-all declares: all go to the host.

    @Override
    public PackageInfo getPackageInfoAsUser(String s, int i, int i1) throws NameNotFoundException {
        // Unlike getPackageInfo, this per-user form does not check the plugin's package name, so
        // the plugin's PackageInfo is not returned here.
        return basePackageManager.getPackageInfoAsUser(s, i, i1);
    }

    @Override
    public Intent getCarLaunchIntentForPackage(String s) {
        return basePackageManager.getCarLaunchIntentForPackage(s);
    }

    @Override
    public int getPackageUidAsUser(String s, int i, int i1) throws NameNotFoundException {
        return basePackageManager.getPackageUidAsUser(s, i, i1);
    }

    @Override
    public int getPackageUidAsUser(String s, int i) throws NameNotFoundException {
        return basePackageManager.getPackageUidAsUser(s, i);
    }

    @Override
    public boolean arePermissionsIndividuallyControlled() {
        return basePackageManager.arePermissionsIndividuallyControlled();
    }

    @Override
    public boolean isWirelessConsentModeEnabled() {
        return basePackageManager.isWirelessConsentModeEnabled();
    }

    @Override
    public ApplicationInfo getApplicationInfoAsUser(String s, int i, int i1) throws NameNotFoundException {
        // Unlike getApplicationInfo, the plugin's package name is not matched here, so only the
        // host can answer for it.
        return basePackageManager.getApplicationInfoAsUser(s, i, i1);
    }

    @Override
    public List<PackageInfo> getInstalledPackagesAsUser(int i, int i1) {
        // Like getInstalledPackages, the per-user list has no plugin entry added.
        return basePackageManager.getInstalledPackagesAsUser(i, i1);
    }

    @Override
    public void grantRuntimePermission(String s, String s1, UserHandle userHandle) {
        // Runtime grants and revocations go to the host for any package name, the plugin's
        // included; nothing in the plugin package changes.
        basePackageManager.grantRuntimePermission(s, s1, userHandle);
    }

    @Override
    public void revokeRuntimePermission(String s, String s1, UserHandle userHandle) {
        basePackageManager.revokeRuntimePermission(s, s1, userHandle);
    }

    @Override
    public int getPermissionFlags(String s, String s1, UserHandle userHandle) {
        return basePackageManager.getPermissionFlags(s, s1, userHandle);
    }

    @Override
    public void updatePermissionFlags(String s, String s1, int i, int i1, UserHandle userHandle) {
        basePackageManager.updatePermissionFlags(s, s1, i, i1, userHandle);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String s) {
        return basePackageManager.shouldShowRequestPermissionRationale(s);
    }

    @Override
    public String[] getNamesForUids(int[] ints) {
        return basePackageManager.getNamesForUids(ints);
    }

    @Override
    public int getUidForSharedUser(String s) throws NameNotFoundException {
        return basePackageManager.getUidForSharedUser(s);
    }

    @Override
    public List<ApplicationInfo> getInstalledApplicationsAsUser(int i, int i1) {
        return basePackageManager.getInstalledApplicationsAsUser(i, i1);
    }

    @Override
    public List<InstantAppInfo> getInstantApps() {
        return basePackageManager.getInstantApps();
    }

    @Override
    public Drawable getInstantAppIcon(String s) {
        return basePackageManager.getInstantAppIcon(s);
    }

    @Override
    public int getInstantAppCookieMaxSize() {
        return basePackageManager.getInstantAppCookieMaxSize();
    }

    @Override
    public boolean setInstantAppCookie(byte[] bytes) {
        return basePackageManager.setInstantAppCookie(bytes);
    }

    @Override
    public List<SharedLibraryInfo> getSharedLibrariesAsUser(int i, int i1) {
        return basePackageManager.getSharedLibrariesAsUser(i, i1);
    }

    @Override
    public String getServicesSystemSharedLibraryPackageName() {
        return basePackageManager.getServicesSystemSharedLibraryPackageName();
    }

    @Override
    public String getSharedSystemSharedLibraryPackageName() {
        return basePackageManager.getSharedSystemSharedLibraryPackageName();
    }

    @Override
    public ResolveInfo resolveActivityAsUser(Intent intent, int i, int i1) {
        // Per-user resolution skips the plugin lookup that resolveActivity does, so an explicit
        // intent for a plugin activity is answered only by the host here.
        return basePackageManager.resolveActivityAsUser(intent, i, i1);
    }

    @Override
    public List<ResolveInfo> queryIntentActivitiesAsUser(Intent intent, int i, int i1) {
        // The per-user query forms below neither use the selector rule nor consult the plugin
        // package, unlike their plain counterparts.
        return basePackageManager.queryIntentActivitiesAsUser(intent, i, i1);
    }

    @Override
    public List<ResolveInfo> queryBroadcastReceiversAsUser(Intent intent, int i, int i1) {
        return basePackageManager.queryBroadcastReceiversAsUser(intent, i, i1);
    }

    @Override
    public ResolveInfo resolveServiceAsUser(Intent intent, int i, int i1) {
        return basePackageManager.resolveServiceAsUser(intent, i, i1);
    }

    @Override
    public List<ResolveInfo> queryIntentServicesAsUser(Intent intent, int i, int i1) {
        return basePackageManager.queryIntentServicesAsUser(intent, i, i1);
    }

    @Override
    public List<ResolveInfo> queryIntentContentProvidersAsUser(Intent intent, int i, int i1) {
        return basePackageManager.queryIntentContentProvidersAsUser(intent, i, i1);
    }

    @Override
    public ProviderInfo resolveContentProviderAsUser(String s, int i, int i1) {
        // Unlike resolveContentProvider, the plugin's authority lookup through PluginCore is not
        // tried here.
        return basePackageManager.resolveContentProviderAsUser(s, i, i1);
    }

    @Override
    public Drawable getUserBadgeForDensity(UserHandle userHandle, int i) {
        return basePackageManager.getUserBadgeForDensity(userHandle, i);
    }

    @Override
    public Drawable getUserBadgeForDensityNoBackground(UserHandle userHandle, int i) {
        return basePackageManager.getUserBadgeForDensityNoBackground(userHandle, i);
    }

    @Override
    public Resources getResourcesForApplicationAsUser(String s, int i) throws NameNotFoundException {
        // Returns the host's resources for the name, even the plugin's package name, unlike
        // getResourcesForApplication.
        return basePackageManager.getResourcesForApplicationAsUser(s, i);
    }

    @Override
    public int installExistingPackage(String s) throws NameNotFoundException {
        return basePackageManager.installExistingPackage(s);
    }

    @Override
    public int installExistingPackage(String s, int i) throws NameNotFoundException {
        return basePackageManager.installExistingPackage(s, i);
    }

    @Override
    public int installExistingPackageAsUser(String s, int i) throws NameNotFoundException {
        return basePackageManager.installExistingPackageAsUser(s, i);
    }

    @Override
    public void verifyIntentFilter(int i, int i1, List<String> list) {
        basePackageManager.verifyIntentFilter(i, i1, list);
    }

    @Override
    public int getIntentVerificationStatusAsUser(String s, int i) {
        return basePackageManager.getIntentVerificationStatusAsUser(s, i);
    }

    @Override
    public boolean updateIntentVerificationStatusAsUser(String s, int i, int i1) {
        return basePackageManager.updateIntentVerificationStatusAsUser(s, i, i1);
    }

    @Override
    public List<IntentFilterVerificationInfo> getIntentFilterVerifications(String s) {
        return basePackageManager.getIntentFilterVerifications(s);
    }

    @Override
    public List<IntentFilter> getAllIntentFilters(String s) {
        return basePackageManager.getAllIntentFilters(s);
    }

    @Override
    public String getDefaultBrowserPackageNameAsUser(int i) {
        return basePackageManager.getDefaultBrowserPackageNameAsUser(i);
    }

    @Override
    public boolean setDefaultBrowserPackageNameAsUser(String s, int i) {
        return basePackageManager.setDefaultBrowserPackageNameAsUser(s, i);
    }

    @Override
    public void setUpdateAvailable(String s, boolean b) {
        basePackageManager.setUpdateAvailable(s, b);
    }

    @Override
    public void deletePackage(String s, IPackageDeleteObserver iPackageDeleteObserver, int i) {
        // A delete for the plugin's package name is forwarded to the host; nothing in the plugin
        // package is changed here.
        basePackageManager.deletePackage(s, iPackageDeleteObserver, i);
    }

    @Override
    public void deletePackageAsUser(String s, IPackageDeleteObserver iPackageDeleteObserver, int i, int i1) {
        basePackageManager.deletePackageAsUser(s, iPackageDeleteObserver, i, i1);
    }

    @Override
    public void clearApplicationUserData(String s, IPackageDataObserver iPackageDataObserver) {
        basePackageManager.clearApplicationUserData(s, iPackageDataObserver);
    }

    @Override
    public void deleteApplicationCacheFiles(String s, IPackageDataObserver iPackageDataObserver) {
        basePackageManager.deleteApplicationCacheFiles(s, iPackageDataObserver);
    }

    @Override
    public void deleteApplicationCacheFilesAsUser(String s, int i, IPackageDataObserver iPackageDataObserver) {
        basePackageManager.deleteApplicationCacheFilesAsUser(s, i, iPackageDataObserver);
    }

    @Override
    public void freeStorageAndNotify(String s, long l, IPackageDataObserver iPackageDataObserver) {
        basePackageManager.freeStorageAndNotify(s, l, iPackageDataObserver);
    }

    @Override
    public void freeStorage(String s, long l, IntentSender intentSender) {
        basePackageManager.freeStorage(s, l, intentSender);
    }

    @Override
    public void getPackageSizeInfoAsUser(String s, int i, IPackageStatsObserver iPackageStatsObserver) {
        basePackageManager.getPackageSizeInfoAsUser(s, i, iPackageStatsObserver);
    }

    @Override
    public void replacePreferredActivity(IntentFilter filter, int match, ComponentName[] set, ComponentName activity) {
        // Preferred-activity filters are the host's records; a plugin component passed as activity
        // reaches the host unchanged.
        basePackageManager.replacePreferredActivity(filter, match, set, activity);
    }

    @Override
    public ComponentName getHomeActivities(List<ResolveInfo> list) {
        return basePackageManager.getHomeActivities(list);
    }

    @Override
    public void flushPackageRestrictionsAsUser(int i) {
        basePackageManager.flushPackageRestrictionsAsUser(i);
    }

    @Override
    public boolean setApplicationHiddenSettingAsUser(String s, boolean b, UserHandle userHandle) {
        return basePackageManager.setApplicationHiddenSettingAsUser(s, b, userHandle);
    }

    @Override
    public boolean getApplicationHiddenSettingAsUser(String s, UserHandle userHandle) {
        return basePackageManager.getApplicationHiddenSettingAsUser(s, userHandle);
    }

    @Override
    public void addOnPermissionsChangeListener(OnPermissionsChangedListener onPermissionsChangedListener) {
        // Registration and removal both go to the same host manager, so a listener added through
        // this wrapper is removed through it too.
        basePackageManager.addOnPermissionsChangeListener(onPermissionsChangedListener);
    }

    @Override
    public void removeOnPermissionsChangeListener(OnPermissionsChangedListener onPermissionsChangedListener) {
        basePackageManager.removeOnPermissionsChangeListener(onPermissionsChangedListener);
    }

    @Override
    public KeySet getKeySetByAlias(String s, String s1) {
        return basePackageManager.getKeySetByAlias(s, s1);
    }

    @Override
    public KeySet getSigningKeySet(String s) {
        return basePackageManager.getSigningKeySet(s);
    }

    @Override
    public boolean isSignedBy(String s, KeySet keySet) {
        return basePackageManager.isSignedBy(s, keySet);
    }

    @Override
    public boolean isSignedByExactly(String s, KeySet keySet) {
        return basePackageManager.isSignedByExactly(s, keySet);
    }

    @Override
    public boolean isPackageSuspendedForUser(String s, int i) {
        return basePackageManager.isPackageSuspendedForUser(s, i);
    }

    @Override
    public int getMoveStatus(int i) {
        return basePackageManager.getMoveStatus(i);
    }

    @Override
    public void registerMoveCallback(MoveCallback moveCallback, Handler handler) {
        // The callback and its handler are held by the host manager; unregisterMoveCallback
        // reaches the same instance.
        basePackageManager.registerMoveCallback(moveCallback, handler);
    }

    @Override
    public void unregisterMoveCallback(MoveCallback moveCallback) {
        basePackageManager.unregisterMoveCallback(moveCallback);
    }

    @Override
    public int movePackage(String s, VolumeInfo volumeInfo) {
        return basePackageManager.movePackage(s, volumeInfo);
    }

    @Override
    public VolumeInfo getPackageCurrentVolume(ApplicationInfo applicationInfo) {
        return basePackageManager.getPackageCurrentVolume(applicationInfo);
    }

    @Override
    public List<VolumeInfo> getPackageCandidateVolumes(ApplicationInfo applicationInfo) {
        return basePackageManager.getPackageCandidateVolumes(applicationInfo);
    }

    @Override
    public int movePrimaryStorage(VolumeInfo volumeInfo) {
        return basePackageManager.movePrimaryStorage(volumeInfo);
    }

    @Override
    public VolumeInfo getPrimaryStorageCurrentVolume() {
        return basePackageManager.getPrimaryStorageCurrentVolume();
    }

    @Override
    public List<VolumeInfo> getPrimaryStorageCandidateVolumes() {
        return basePackageManager.getPrimaryStorageCandidateVolumes();
    }

    @Override
    public VerifierDeviceIdentity getVerifierDeviceIdentity() {
        return basePackageManager.getVerifierDeviceIdentity();
    }

    @Override
    public boolean isUpgrade() {
        return basePackageManager.isUpgrade();
    }

    @Override
    public void addCrossProfileIntentFilter(IntentFilter intentFilter, int i, int i1, int i2) {
        basePackageManager.addCrossProfileIntentFilter(intentFilter, i, i1, i2);
    }

    @Override
    public void clearCrossProfileIntentFilters(int i) {
        basePackageManager.clearCrossProfileIntentFilters(i);
    }

    @Override
    public Drawable loadItemIcon(PackageItemInfo packageItemInfo, ApplicationInfo applicationInfo) {
        // Item icons are loaded through the host even when the item belongs to the plugin; the
        // plugin resources are not consulted here, unlike in getActivityIcon.
        return basePackageManager.loadItemIcon(packageItemInfo, applicationInfo);
    }

    @Override
    public Drawable loadUnbadgedItemIcon(PackageItemInfo packageItemInfo, ApplicationInfo applicationInfo) {
        return basePackageManager.loadUnbadgedItemIcon(packageItemInfo, applicationInfo);
    }

    @Override
    public boolean isPackageAvailable(String s) {
        // The plugin's package name is not matched here, so whether it counts as available is up
        // to the host.
        return basePackageManager.isPackageAvailable(s);
    }

    @Override
    public int getInstallReason(String s, UserHandle userHandle) {
        return basePackageManager.getInstallReason(s, userHandle);
    }

    @Override
    public ComponentName getInstantAppResolverSettingsComponent() {
        return basePackageManager.getInstantAppResolverSettingsComponent();
    }

    @Override
    public ComponentName getInstantAppInstallerComponent() {
        return basePackageManager.getInstantAppInstallerComponent();
    }

    @Override
    public String getInstantAppAndroidId(String s, UserHandle userHandle) {
        return basePackageManager.getInstantAppAndroidId(s, userHandle);
    }

    @Override
    public void registerDexModule(String s, DexModuleRegisterCallback dexModuleRegisterCallback) {
        // The dex path and callback go to the host unchanged; the path is not checked against the
        // plugin package.
        basePackageManager.registerDexModule(s, dexModuleRegisterCallback);
    }
}
