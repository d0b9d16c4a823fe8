package com.gallatec.schedule.xx.util;

/**
 * 页面返回地址的存取
 */
public class BackUrl {

    /**
     * 把 baseUrl 存入 Consts.js_map 的 storageKey 下，返回 js_map 中 defaultKey 对应的地址，没有时返回 defaultUrl
     */
    public static String storageUrl(String baseUrl, String storageKey, String defaultUrl, String defaultKey) {
        // Stored before the read, so if storageKey equals defaultKey the new baseUrl itself comes
        // back.
        Consts.js_map.put(storageKey, baseUrl);
        String url = Consts.js_map.get(defaultKey);
        return EduFoundUtil.isEmpty(url) ? defaultUrl : url;
    }
}
