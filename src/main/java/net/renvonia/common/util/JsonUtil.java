package net.renvonia.common.util;

import android.content.Context;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * Fills a new bean from a JSONObject: each key goes to the bean property of that name, through its
 * setter (set + Key or set + key) or else its field, superclasses included. Nested objects fill nested beans.
 */
public class JsonUtil {

    public static Object fromJsonToJava(Context context, JSONObject json, Class<?> cls) {
        try {
            Object bean = cls.newInstance();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.get(key);
                if (value != JSONObject.NULL) {
                    setProperty(bean, key, value);
                }
            }
            return bean;
        } catch (Exception e) {
            throw new IllegalArgumentException("fromJsonToJava " + cls.getName(), e);
        }
    }

    private static void setProperty(Object bean, String key, Object value) throws Exception {
        String setter = "set" + key.substring(0, 1).toUpperCase() + key.substring(1);
        for (Method m : bean.getClass().getMethods()) {
            if (m.getParameterTypes().length == 1 && (m.getName().equals(setter) || m.getName().equals("set" + key))) {
                Object v = convert(value, m.getParameterTypes()[0]);
                if (v != null) {
                    m.invoke(bean, v);
                    return;
                }
            }
        }
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(key);
                Object v = convert(value, f.getType());
                if (v != null) {
                    f.setAccessible(true);
                    f.set(bean, v);
                }
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
    }

    /** The JSON value as the given type, or null when it does not convert. */
    private static Object convert(Object v, Class<?> t) {
        try {
            if (t == String.class) {
                return v.toString();
            }
            Number n = v instanceof Number ? (Number) v : null;
            String s = v.toString().trim();
            if (t == Integer.class || t == int.class) {
                return n != null ? Integer.valueOf(n.intValue()) : Integer.valueOf(s);
            } else if (t == Long.class || t == long.class) {
                return n != null ? Long.valueOf(n.longValue()) : Long.valueOf(s);
            } else if (t == Double.class || t == double.class) {
                return n != null ? Double.valueOf(n.doubleValue()) : Double.valueOf(s);
            } else if (t == Float.class || t == float.class) {
                return n != null ? Float.valueOf(n.floatValue()) : Float.valueOf(s);
            } else if (t == Short.class || t == short.class) {
                return n != null ? Short.valueOf(n.shortValue()) : Short.valueOf(s);
            } else if (t == Boolean.class || t == boolean.class) {
                return n != null ? Boolean.valueOf(n.intValue() != 0) : Boolean.valueOf(s.equals("1") || s.equalsIgnoreCase("true"));
            } else if (v instanceof JSONObject && !t.isPrimitive() && !t.getName().startsWith("java.")) {
                return fromJsonToJava(null, (JSONObject) v, t);
            }
            return t.isInstance(v) ? v : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
