/*
 * Default parser: for each registered experiment name, reads that field from the param object and
 * parses its text into the registered class with fastjson.
 */
package com.draletro.beauty.abtest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实际服务器返回值解析实现类
 */
public class AbResponseParser implements AbParser {

    @Override
    public List<AbEntity> parseEntities(JSONObject jsonObject, Map<String, Class<? extends AbEntity>> entityClassMap) {

        List<AbEntity> abEntities = new ArrayList<>();
        Set<Map.Entry<String, Class<? extends AbEntity>>> entries = entityClassMap.entrySet();
        // Returns null rather than an empty list when no class is registered; the manager treats
        // both as nothing to apply.
        if (entries.isEmpty()) {
            return null;
        }
        for (Map.Entry<String, Class<? extends AbEntity>> entry : entries) {
            String name = entry.getKey();
            try {
                // A missing name throws JSONException, so only that name is skipped. With names a
                // and b registered and only b present, the list holds just b's entity.
                Object value = jsonObject.get(name);

                if (jsonObject != null) {
                    // toString on a nested JSONObject gives its JSON text, which fastjson maps
                    // onto the class's fields.
                    abEntities.add(AbStore.parseEntity(entry.getValue(), value.toString()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return abEntities;
    }

}
