/*
 * Wraps reflective static calls so that a failed lookup or invocation is logged and returned as
 * null.
 */
package com.wellevia.framework.base.reflect;

import com.wellevia.framework.base.log.BaseLogUtil;

import java.lang.reflect.Method;

public class Reflect {

    /**
     * Calls a public static method; returns its result, or null when the call fails.
     */
    public static Object invokeStaticMethod(Class<?> cls, String name, Class<?>[] types, Object[] args) {
        try {
            // getMethod finds only public methods, inherited ones included, whose parameter types
            // match exactly.
            Method method = cls.getMethod(name, types);
            return method.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            BaseLogUtil.d("invokeStaticMethod " + cls.getName() + "." + name + " failed: " + e);
            return null;
        }
    }
}
