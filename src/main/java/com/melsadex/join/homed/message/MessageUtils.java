/*
 * Pulls display fields out of a message's JSON string, whose "content" field may itself hold a
 * second JSON document as a string. Each getter tries that nested object first, and
 * getConsumptionContent and getPosterUrl fall back to a Gson parse into
 * MessageListResp.ConsumptionMsgItem. Parse errors are printed and not rethrown, so callers always
 * get a fallback value instead of an exception.
 */
package com.melsadex.join.homed.message;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.MessageListResp;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtils {

    // 在WebSocket 返回消息中会有一类订单消息，此参数定义了该订单消息的内容
    public static String getConsumptionContent(String orgContent) {
        try {
            JSONObject jsonObjectAll = new JSONObject(orgContent);
            Log.i(MessageUtils.class.getSimpleName(), "orgContent = " + orgContent);
            if (jsonObjectAll != null && jsonObjectAll.has("content")) {
                JSONObject jsonObject = new JSONObject(jsonObjectAll.optString("content"));
                if (jsonObject != null && jsonObject.has("msg-content")) {
                    return jsonObject.optString("msg-content");
                }
                if (jsonObject != null && jsonObject.has("msg-rich-content")) {
                    return jsonObject.optString("msg-rich-content");
                }
            }
            // Reached only when the nested object lacks both keys or there is no content;
            // optString gives "" when the content key is missing.
            if (jsonObjectAll != null && !jsonObjectAll.has("value")) {
                return jsonObjectAll.optString("content");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MessageListResp.ConsumptionMsgItem consumptionMsgItem = null;
        try {
            consumptionMsgItem = new Gson().fromJson(orgContent, MessageListResp.ConsumptionMsgItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(consumptionMsgItem != null) {
            String result = consumptionMsgItem.content;
            // A placeholder is substituted only when its key name appears in the text, and replace
            // changes every occurrence of ${key}.
            if (!TextUtils.isEmpty(result) && consumptionMsgItem.value != null && consumptionMsgItem.value.size() > 0) {
                Set<String> keys = consumptionMsgItem.value.keySet();
                for (String key : keys) {
                    if (result.contains(key)) {
                        result = result.replace("${" + key + "}", consumptionMsgItem.value.get(key));
                    }
                }
            }
            return result;
        }
        // The input is returned unchanged when Gson fails or yields null.
        return orgContent;
    }

    // 是否是图文消息
    public static boolean isRichContent(String orgContent) {
        Log.i(MessageUtils.class.getSimpleName(), "orgContent = " + orgContent);
        try {
            JSONObject jsonObjectAll = new JSONObject(orgContent);
            if (jsonObjectAll != null && jsonObjectAll.has("content")) {
                JSONObject jsonObject = new JSONObject(jsonObjectAll.optString("content"));
                if (jsonObject != null && jsonObject.has("msg-rich-content")) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 获取消息标题
    public static String getMsgTitle(String orgContent) {
        try {
            JSONObject jsonObjectAll = new JSONObject(orgContent);
            Log.i(MessageUtils.class.getSimpleName(), "orgContent = " + orgContent);
            if (jsonObjectAll != null && jsonObjectAll.has("content")) {
                JSONObject jsonObject = new JSONObject(jsonObjectAll.optString("content"));
                if (jsonObject != null && jsonObject.has("msg-title")) {
                    return jsonObject.optString("msg-title");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    // 图文消息的封面大图
    public static String getPosterUrl(String orgContent) {
        try {
            JSONObject jsonObjectAll = new JSONObject(orgContent);
            if (jsonObjectAll != null && jsonObjectAll.has("content")) {
                JSONObject jsonObject = new JSONObject(jsonObjectAll.optString("content"));
                if (jsonObject != null && jsonObject.has("poster")) {
                    return jsonObject.optString("poster");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MessageListResp.ConsumptionMsgItem consumptionMsgItem = null;
        try {
            consumptionMsgItem = new Gson().fromJson(orgContent, MessageListResp.ConsumptionMsgItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (consumptionMsgItem != null && consumptionMsgItem.poster_info != null && consumptionMsgItem.poster_info.size() > 0) {

            for (MessageListResp.PosterInfo posterInfo : consumptionMsgItem.poster_info) {
                if (posterInfo.platform == 2) {
                    return posterInfo.poster;
                }
            }

        }

        return null;
    }

    /**
     * Returns true only for message types 1001, 1002 and 1003.
     */
    public static boolean isConsumptionMsg(int message_type) {
        switch (message_type) {
            case 1001:
            case 1002:
            case 1003:
                return true;
        }
        return false;
    }

}
