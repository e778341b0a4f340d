/*
 * Reads a field by reflection, including private ones; any failure yields null, which looks the
 * same as a field whose value is null.
 */
package com.base.common.tools;

import java.lang.reflect.Field;

public class ReflectUtils {

    public static Object getFieldValue(Class clazz, Object that, String fieldName) {
        Object value = null;
        try {
            // Only fields declared in clazz itself are found; inherited fields are not.
            Field codeF = clazz.getDeclaredField(fieldName);
            codeF.setAccessible(true);
            value = codeF.get(that);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
