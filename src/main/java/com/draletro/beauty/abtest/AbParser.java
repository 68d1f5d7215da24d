package com.draletro.beauty.abtest;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * AB测试解析，供定制实现，默认有供
 * <p>
 * 客户端解析实现，供定制使用，比如自定特殊的处理等
 */
public interface AbParser {

    /**
     * 解析
     *
     * @param jsonObject     服务端返回的JSON对象
     * @param entityClassMap key，class的映射Map
     * @return 托管AB配置对象集合
     */
    List<AbEntity> parseEntities(JSONObject jsonObject, Map<String, Class<? extends AbEntity>> entityClassMap);
}
