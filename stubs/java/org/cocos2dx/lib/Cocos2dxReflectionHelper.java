package org.cocos2dx.lib;

import android.util.Log;

/** Stand-in for cocos2d-x's reflection helper: plain Java reflection, null on failure. */
public class Cocos2dxReflectionHelper {
    private static final String TAG = "Cocos2dxReflection";

    @SuppressWarnings("unchecked")
    public static <T> T getConstantValue(Class<?> aClass, String constantName) {
        try {
            return (T) aClass.getDeclaredField(constantName).get(null);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "no constant " + constantName, e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T invokeInstanceMethod(Object instance, String methodName, Class<?>[] parameterTypes, Object[] parameters) {
        try {
            return (T) instance.getClass().getMethod(methodName, parameterTypes).invoke(instance, parameters);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "cannot invoke " + methodName, e);
            return null;
        }
    }
}
