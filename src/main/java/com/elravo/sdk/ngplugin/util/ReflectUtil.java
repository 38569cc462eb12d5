/*
 * Calls a method by name through reflection, private ones included, and returns its result, or
 * null after logging the cause through PluginLog when lookup or invocation fails.
 */
package com.elravo.sdk.ngplugin.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {
    public static Object invokeMethod(Class<?> targetCls, Object object, String methodName, Class<?>[] parameterClasses, Object... parameterObjs) {
        try {
            // getDeclaredMethod finds only methods declared on targetCls itself, not inherited
            // ones; pass null as object for a static method.
            Method method = targetCls.getDeclaredMethod(methodName, parameterClasses);
            method.setAccessible(true);
            return method.invoke(object, parameterObjs);
        } catch (NoSuchMethodException e) {
            PluginLog.logErrorWithTag("ReflectUtil", "invoke  <" + methodName + "> NoSuchMethodException  :" + e.getMessage());
        } catch (IllegalAccessException e) {
            PluginLog.logErrorWithTag("ReflectUtil", "invoke  <" + methodName + ">  IllegalAccessException : " + e.getMessage());
        } catch (InvocationTargetException e) {
            PluginLog.logErrorWithTag("ReflectUtil", "invoke  <" + methodName + ">  InvocationTargetException : " + e.getMessage());
        }
        // A void method or one that returns null also yields null here, so callers cannot tell
        // that from a failure; IllegalArgumentException for mismatched arguments is not caught.
        return null;
    }
}
