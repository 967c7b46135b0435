/*
 * Fixed map from a style key to its Chinese display label, filled once on construction.
 */
package com.solrevo.mua.config;

import java.util.HashMap;

final class StyleLabels extends HashMap<String, String> {
    StyleLabels() {
        put("photopaperbook", "照片书");
        put("lomocard", "LOMO卡片");
        put("postcard", "明信片");
        put("polaroid", "拍立得照片");
        put("storybook", "绘本");
    }
}
