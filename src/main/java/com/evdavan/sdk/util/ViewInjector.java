/*
 * Walks target's class and each superclass up to Object. For every annotated field, it resolves
 * str_ID through ResourceHelper.getViewId and then findViewById under root.
 */
package com.evdavan.sdk.util;

import android.view.View;

import com.evdavan.sdk.annotation.ViewMapping;

import java.lang.reflect.Field;

/**
 * Sets each @ViewMapping field of target to the view of that id name found under root. A name that
 * the layout does not hold leaves the field as it was.
 */
public class ViewInjector {

    public static void inject(Object target, View root) {
        Class<?> clazz = target.getClass();
        // Superclass fields need their own pass because getDeclaredFields lists the fields of one
        // class only.
        while (clazz != null && clazz != Object.class) {
            for (Field field : clazz.getDeclaredFields()) {
                ViewMapping mapping = field.getAnnotation(ViewMapping.class);
                if (mapping == null) {
                    continue;
                }
                int id = ResourceHelper.getViewId(root.getContext(), mapping.str_ID());
                // An unknown name gives id 0 and is skipped before findViewById. The field keeps
                // its value and nothing is thrown, so code that uses that field may meet null.
                View view = id == 0 ? null : root.findViewById(id);
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    Logger.error("ViewInjector", "inject " + field.getName(), e);
                }
            }
            clazz = clazz.getSuperclass();
        }
    }
}
