package net.renvonia.common.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** JSON text to a bean and back, by property (field) names. */
public class JSONHelper {

    @SuppressWarnings("unchecked")
    public static <T> T parseObject(String text, Class<T> cls) throws JSONException {
        return (T) JsonUtil.fromJsonToJava(null, new JSONObject(text), cls);
    }

    /** The bean's non-null fields, superclasses included. */
    public static String toJSON(Object bean) {
        JSONObject json = new JSONObject();
        try {
            for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || json.has(f.getName())) {
                        continue;
                    }
                    f.setAccessible(true);
                    Object value = f.get(bean);
                    if (value != null) {
                        json.put(f.getName(), value);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("toJSON " + bean.getClass().getName(), e);
        }
        return json.toString();
    }
}
