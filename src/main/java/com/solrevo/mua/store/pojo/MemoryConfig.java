/*
 * Config data with two versioned ConfigItem entries, each a version string and url, plus a
 * string-to-string layouts map.
 */
package com.solrevo.mua.store.pojo;

import java.util.Map;

/**
 * 关于记忆的配置
 */
public class MemoryConfig {

    public ConfigItem latest;
    public ConfigItem latest1;
    public Map<String, String> layouts;


    public static class ConfigItem
    {
        /**
         * 版本号字符串
         */
        public String version;
        /**
         * 发布url
         */
        public String url;
    }



}
