package com.melsadex.join.homed.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Order parameters for the Alipay SDK, written out in put order as key="value" pairs joined
 * by '&'.
 */
public class PayRequestParam {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append("=\"").append(e.getValue()).append('"');
        }
        return sb.toString();
    }
}
