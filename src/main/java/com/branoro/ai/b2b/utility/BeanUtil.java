/*
 * Reads field values by reflection with access checks turned off, so private fields appear too;
 * fields of superclasses are not listed because only the object's own class is asked for its
 * declared fields.
 */
package com.branoro.ai.b2b.utility;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * toString from fields: "ClassName<name:value,...>" over the non-static fields the class declares.
 */
public class BeanUtil {

    private BeanUtil() {
    }

    public static String getString(Object bean) {
        if (bean == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(bean.getClass().getSimpleName()).append('<');
        boolean first = true;
        for (Field field : bean.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            // The comma goes before every field but the first, leaving no trailing separator; a
            // bean without instance fields gives "Name<>".
            if (!first) {
                sb.append(',');
            }
            first = false;
            try {
                sb.append(field.getName()).append(':').append(field.get(bean));
            } catch (IllegalAccessException e) {
                sb.append(field.getName()).append(":?");
            }
        }
        return sb.append('>').toString();
    }
}
