/*
 * Calls methods by name through reflection and turns every lookup or invocation failure into a
 * null result. Both invoke methods derive parameter types from the arguments' runtime classes and
 * look up only public methods. get() uses the static path to read a system property. Because void
 * methods and methods returning null also yield null, a null result does not tell success from
 * failure.
 */
package com.velvilor.wallet.framework.utils;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {

    public static String get(String key) {
        // Reads android.os.SystemProperties.get(key) by reflection; a missing class, a failed call
        // or a non-String result gives "".
        Object value = invokeStaticMethod("android.os.SystemProperties",
                "get", key);
        if (value != null && value instanceof String) {
            return (String) value;
        }
        return "";
    }

    /**
     * 调用某对象的实例方法
     * 说明：
     * 本函数是对java反射机制的封装，一般性原理就是通过反射机制，
     * 获取相关的方法对象，然后调用其invoke方法实现
     */
    @SuppressWarnings({"unused", "rawtypes"})
    public static Object invokeInstanceMethod(Object classInstance, String methodName, Object... param) {
        // A null instance throws NullPointerException here, outside the try blocks.
        Class cls = classInstance.getClass();

        // 如果没有传参，就用无参的办法调用
        if (param.length == 0) {
            try {
                // getMethod finds public methods only, including inherited ones.
                Method method = cls.getMethod(methodName);
                return method.invoke(classInstance);
            } catch (IllegalArgumentException e) {
                return null;
            } catch (SecurityException e) {
                return null;
            } catch (IllegalAccessException e) {
                return null;
            } catch (InvocationTargetException e) {
                return null;
            } catch (NoSuchMethodException e) {
                return null;
            }
        }

        // 获取参数的类型
        Class[] paramTypes = new Class[param.length];
        for (int i = 0; i < param.length; i++) {
            // Boolean, Integer and Long map to primitives, so only methods declared with boolean,
            // int or long match. Other wrappers such as Float keep their boxed class. Any Context
            // maps to Context.class; every other argument uses its exact runtime class, so a
            // method declared with a supertype or interface parameter is not found. A null
            // argument throws NullPointerException at getClass(), which is not caught.
            if (param[i] instanceof Boolean) {
                paramTypes[i] = boolean.class;
            } else if (param[i] instanceof Integer) {
                paramTypes[i] = int.class;
            } else if (param[i] instanceof Long) {
                paramTypes[i] = long.class;
            } else if (param[i] instanceof Context) {
                paramTypes[i] = Context.class;
            } else {
                paramTypes[i] = param[i].getClass();
            }
        }

        try {
            Method method = cls.getMethod(methodName, paramTypes);
            // Exceptions thrown by the target method arrive as InvocationTargetException and
            // become null.
            return method.invoke(classInstance, param);
        } catch (SecurityException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        }

    }

    /**
     * 调用某类的静态方法
     * 说明：
     * 本函数是对java反射机制的封装，一般性原理就是通过反射机制，
     * 获取相关的方法对象，然后调用其invoke方法实现
     */
    @SuppressWarnings({"unused", "rawtypes"})
    public static Object invokeStaticMethod(String className, String methodName, Object... param) {
        Class cls = null;
        Method method = null;
        try {
            // A class that cannot be loaded returns null rather than throwing.
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
        if (cls == null) {
            return null;
        }

        // 如果没有传参，就用无参的办法调用
        if (param.length == 0) {
            try {
                method = cls.getMethod(methodName);
                return method.invoke(null);
            } catch (IllegalArgumentException e) {
                return null;
            } catch (SecurityException e) {
                return null;
            } catch (IllegalAccessException e) {
                return null;
            } catch (InvocationTargetException e) {
                return null;
            } catch (NoSuchMethodException e) {
                return null;
            }
        }

        // 获取参数的类型
        Class[] paramTypes = new Class[param.length];
        for (int i = 0; i < param.length; i++) {
            if (param[i] instanceof Boolean) {
                paramTypes[i] = boolean.class;
            } else if (param[i] instanceof Integer) {
                paramTypes[i] = int.class;
            } else if (param[i] instanceof Long) {
                paramTypes[i] = long.class;
            } else if (param[i] instanceof Context) {
                paramTypes[i] = Context.class;
            } else {
                paramTypes[i] = param[i].getClass();
            }
        }

        // 根据参数类型调用静态方法
        try {
            method = cls.getMethod(methodName, paramTypes);
            // The null receiver is ignored because the method is static.
            return method.invoke(null, param);
        } catch (SecurityException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        }
    }

}
