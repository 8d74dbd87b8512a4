/*
 * Reflection helpers that read field names and values, including static fields only when
 * out_static is true.
 */
package com.velvilor.core.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 提取类的字段名和字段值 */
public class FieldUtils {

    /** 获取全部字段(包括父类) */
    public static Map<String, Object> getFieldMap(Object obj, boolean out_static) {
        Map<String, Object> map = new HashMap<>();
        if (obj != null) {
            Class<?> user_class = obj.getClass();
            // Walks from the object's runtime class up through each superclass, stopping before
            // java.lang.Object.
            while (user_class != null && !user_class.getName().equalsIgnoreCase("java.lang.Object")) {
                Field[] fields = user_class.getDeclaredFields();
                for (Field field : fields) {
                    if (!out_static && Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    try {
                        field.setAccessible(true);
                        Object val = field.get(obj);
                        // Null values are left out. Subclass fields are put first, so a superclass
                        // field with the same name overwrites them: Child.x = 1 and Parent.x = 2
                        // give x = 2.
                        if (val != null) {
                            map.put(field.getName(), val);
                        }
                    } catch (IllegalAccessException ex) {
                        ex.printStackTrace();
                    }
                }
                user_class = user_class.getSuperclass();
            }
        }
        return map;
    }

    /** 获取指定类的所有字段名列表(不包括父类) */
    public static List<String> getFieldNames(Class<?> obj, boolean out_static) {
        List<String> list = new ArrayList<>();
        if (obj != null) {
            // Only the class's own declared fields are listed, whatever their values are.
            Field[] fields = obj.getDeclaredFields();
            for (Field field : fields) {
                if (!out_static && Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                list.add(field.getName());
            }
        }
        return list;
    }
}
