/*
 * Reflection helpers used by deserialization. getRawType strips type arguments to reach a Class,
 * getGenericType returns the first type argument, and newInstance calls a no-argument constructor
 * even when it is private.
 */
package com.zenrovik.ads.internal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ClassUtils {

    public static Field getField(Class<?> clazz, String name) throws NoSuchFieldException {
        return clazz.getDeclaredField(name);
    }

    public static Class<?> getRawType(Type type) {
        if (type instanceof ParameterizedType) {
            type = ((ParameterizedType) type).getRawType();
        }
        // Returns null for anything that is not a Class after unwrapping, such as a type variable
        // or a wildcard.
        return type instanceof Class ? (Class<?>) type : null;
    }

    public static <T> T newInstance(Class<?> clazz) throws Exception {
        final Constructor<?> constructor = clazz.getDeclaredConstructor();
        // Lets model classes keep private no-argument constructors.
        constructor.setAccessible(true);
        return (T) constructor.newInstance();
    }

    public static Type getGenericType(Type type) {
        // For List<List<String>> this yields List<String>; for a plain class it yields null.
        return type instanceof ParameterizedType
                ? ((ParameterizedType) type).getActualTypeArguments()[0] : null;
    }
}
