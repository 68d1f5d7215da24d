/*
 * Writes string config values into fields marked with CompatConfig.ConfigField by reflection.
 * setValue resolves a key against a class's annotated fields through a per-class cache that
 * getConfigEntry builds. A key without an underscore is converted by field type or by a named
 * parser method. A key with an underscore descends one level into the field's object when that
 * object is itself a ConfigInjector. The cache and TAG are static and shared, and clear empties
 * the cache.
 */
package com.lemon.faceu.common.compatibility;

import android.text.TextUtils;
import android.util.Pair;

import com.lemon.faceu.sdk.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ConfigInjector {
    private static String TAG = "";
    /**
     * Class name to annotation key to (annotation, field); filled lazily per class and emptied
     * only by clear.
     */
    private static Map<String, Map<String, Pair<CompatConfig.ConfigField, Field>>> configCache = new HashMap<>();

    /**
     * The first lookup for a class scans only its declared fields, not inherited ones, and skips
     * unannotated fields. When two fields share a key, the one scanned later replaces the earlier.
     * An unknown key returns null.
     */
    private static Pair<CompatConfig.ConfigField, Field> getConfigEntry(String fieldKey, Class clazz) {
        Map<String, Pair<CompatConfig.ConfigField, Field>> entries = configCache.get(clazz.getName());
        if (entries == null) {
            entries = new HashMap<>();
            Field[] fields = clazz.getDeclaredFields();
            for (Field f : fields) {
                CompatConfig.ConfigField configField = f.getAnnotation(CompatConfig.ConfigField.class);
                if (configField == null) {
                    continue;
                }
                f.setAccessible(true);
                entries.put(configField.key(), new Pair<>(configField, f));
            }
            configCache.put(clazz.getName(), entries);
        }
        return entries.get(fieldKey);
    }

    /**
     * An empty key or value, or a null class, is ignored without logging. displayKey keeps the
     * full original key through every recursion level.
     */
    static void setValue(String key, String val, Class clazz, Object targetInstance,
                                 String displayKey) {


        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(val) ||
                null == clazz) {
            return;
        }
        // Overwritten on each call, so error logs name the class at the current nesting level.
        TAG = clazz.getName();

        Object result = null;
        key = key.trim();
        val = val.trim();
        if (!key.contains("_")) {

            Pair<CompatConfig.ConfigField, Field> entry = getConfigEntry(key, clazz);
            if (null == entry) {
                return;
            }

            if (TextUtils.isEmpty(entry.first.parser())) {//automatic convert
                try {
                    entry.second.setAccessible(true);
                    // The runtime class of a non-null current value takes priority over the
                    // declared type, so an Object field holding an Integer is parsed as int.
                    Object currentValue = entry.second.get(targetInstance);
                    Class t = null;
                    if (null != currentValue) {
                        t = currentValue.getClass();
                    } else {
                        t = entry.second.getType();
                    }

                    if (t == int.class || t == Integer.class) {
                        result = Integer.parseInt(val);
                    }else if (t == boolean.class || t == Boolean.class) {
                        // "true" gives true; anything else must parse as an int and counts as true
                        // only above zero. So "1" gives true, "0" or "-3" gives false, and "false"
                        // throws NumberFormatException, which is logged and leaves the field
                        // unchanged.
                        result = val.equals("true")?true: Integer.parseInt(val) > 0;
                    } else if (t == float.class || t == Float.class) {
                        result = Float.parseFloat(val);
                    } else if (t == double.class || t == Double.class) {
                        result = Double.parseDouble(val);
                    } else if (t == String.class) {
                        result = val;
                    }

                    // For other field types result stays null and the field is left as it was,
                    // without any log.
                    if (null != result) {
                        entry.second.set(targetInstance, result);
                    }
                } catch (Throwable e) {
                    Logger.e(TAG, "auto convert value error: key =" + key + ",val=" + val, e);
                }
            } else {//find parser handle
                try {
                    // The parser must be declared on clazz itself with (String, String)
                    // parameters. It is invoked on targetInstance with displayKey and the value,
                    // and its return value is stored as-is.
                    Method parseMethod = clazz.getDeclaredMethod(entry.first.parser(), String.class, String.class);
                    parseMethod.setAccessible(true);
                    result = parseMethod.invoke(targetInstance, displayKey, val);
                    entry.second.set(targetInstance, result);
                } catch (Throwable e) {
                    Logger.e(TAG, "convert value error: key =" + key + ",val=" + val, e);
                }
            }
        } else {
            // For "a_b_c", temp[0] "a" selects the field and the recursion receives "b_c", which
            // descends again.
            String[] temp = key.split("_");
            if (temp.length < 1) {
                return;
            }

            Pair<CompatConfig.ConfigField, Field> entry = getConfigEntry(temp[0], clazz);
            if (null == entry) {
                return;
            }

            try {
                entry.second.setAccessible(true);

                Object fieldInstance = entry.second.get(targetInstance);
                // A null field object, or one that isn't a ConfigInjector, drops the key silently.
                if (fieldInstance != null && fieldInstance instanceof ConfigInjector) {
                    setValue(key.replace(temp[0] + "_", ""), val, fieldInstance.getClass(), fieldInstance, displayKey);
                }
            } catch (Throwable e) {
                Logger.e(TAG, "next handle error: key =" + key + ",val=" + val, e);
            }

        }
    }

    static void clear() {
        configCache.clear();
    }


}
