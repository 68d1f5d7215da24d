package com.draletro.beauty.abtest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class AbManager$2 implements AbRequest.ResponseCallback {

    final AbManager manager;

    AbManager$2(AbManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {

        // The time is saved before parsing, so even an unusable response restarts the refresh
        // interval.
        AbStore.saveRequestTime();

        AbLog.debug("onResponse -- jsonObject : "
                + jsonObject);

        List<AbEntity> entities = null;
        try {
            // Expects data.clientABParam and data.clientABVid. If either is missing or has the
            // wrong type, handling returns before any entity is applied.
            JSONObject data = (JSONObject) jsonObject.get(AbManager.DATA_KEY);

            JSONObject param = (JSONObject) data.get(AbManager.PARAM_KEY);

            entities = manager.parser.parseEntities(param, manager.entityClassMap);

            String vid = (String) data.get(AbManager.VID_KEY);
            if (vid != null) {
                manager.vidReporter.reportVid(vid);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


        if (entities != null && !entities.isEmpty()) {
            for (AbEntity entity : entities) {
                String entityStr = com.alibaba.fastjson.JSONObject.toJSONString(entity);
                // Each entity is cached under its annotation key and replaces the in-memory copy.
                // Listeners then fire once per entity.
                manager.cache.saveValue(entity.getKey(), entityStr);
                manager.entityMap.put(entity.getClass(), entity);

                manager.notifyListeners(entity.getClass());
            }
        } else {
            return;
        }

        AbLog.debug("onResponse -- abEntityMap : "
                + manager.entityMap);
    }
}
