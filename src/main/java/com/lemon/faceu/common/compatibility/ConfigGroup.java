package com.lemon.faceu.common.compatibility;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A group of device-compatibility values that CompatConfig fills from the server's config string
 * (its fields carry @ConfigField keys; ConfigInjector descends into it). reset() puts every field back to
 * its initial value.
 */
public abstract class ConfigGroup extends ConfigInjector {
    public void reset() {
        try {
            // The subclass needs a public no-argument constructor, otherwise this throws
            // IllegalStateException. The fresh instance supplies the initial values. Only fields
            // declared on the concrete class are copied, so fields inherited from a parent group
            // are left as they are.
            Object fresh = getClass().getDeclaredConstructor().newInstance();
            for (Field f : getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(this, f.get(fresh));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("reset " + getClass().getSimpleName(), e);
        }
    }

    /** One line with every field and its value, for the log. */
    public String dump() {
        // Static fields are skipped. The output keeps a trailing ", " before the closing brace.
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('{');
        for (Field f : getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            f.setAccessible(true);
            try {
                sb.append(f.getName()).append('=').append(f.get(this)).append(", ");
            } catch (IllegalAccessException ignored) {
            }
        }
        return sb.append('}').toString();
    }
}
