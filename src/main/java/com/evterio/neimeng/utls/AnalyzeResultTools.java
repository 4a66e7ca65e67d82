/*
 * Turns the backend's JSON list replies into channel and short-video lists. Each method parses the
 * whole string, checks the code, then walks the data array and builds one entity per element. Both
 * methods share one failure rule, so callers get either a complete list or an empty one.
 */
package com.evterio.neimeng.utls;

import com.evterio.neimeng.entity.ChannelItem;
import com.evterio.neimeng.ui.fragment.shortvideo.bean.ShortVideoInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the backend's list replies. A reply that is not code "0" or does not parse in full gives
 * an empty list.
 */
public class AnalyzeResultTools {

    /**
     * Channel list: {"code":"0","data":[{"name","id","url","source","isDefault"}]}. Every item
     * starts with mode "nochange".
     */
    public static ArrayList<ChannelItem> analyzeLanmuList(String result) {
        ArrayList<ChannelItem> list = new ArrayList<>();
        try {
            JSONObject jb = new JSONObject(result);
            // Any code other than "0" returns the empty list without throwing; a missing "code"
            // key throws and lands in the catch.
            if (jb.getString("code").equals("0")) {
                JSONArray ja = jb.getJSONArray("data");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject j = ja.getJSONObject(i);
                    ChannelItem item = new ChannelItem();
                    // name, id and url use getString, so a missing field throws; source and
                    // isDefault are optional and give "" and false when absent.
                    item.setName(j.getString("name"));
                    item.setId(j.getString("id"));
                    item.setUrl(j.getString("url"));
                    item.setSource(j.optString("source"));
                    item.setDefault(j.optBoolean("isDefault"));
                    item.setMode("nochange");
                    list.add(item);
                }
            }
        } catch (Exception e) {
            // Drops the items parsed before the failure: if the third of three items has no url,
            // the result is empty, not two items.
            list.clear();
        }
        return list;
    }

    /**
     * Short-video page: {"code":"0","data":{"totalCount":n,"list":[{"id","title","picUrl",
     * "videoUrl","publishName","publishUrl"}]}}.
     */
    public static ArrayList<ShortVideoInfo> analyzeShortVideoList(String result) {
        ArrayList<ShortVideoInfo> list = new ArrayList<>();
        try {
            JSONObject jb = new JSONObject(result);
            if (jb.getString("code").equals("0")) {
                // totalCount is not read; only the list array is used.
                JSONArray ja = jb.getJSONObject("data").getJSONArray("list");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject j = ja.getJSONObject(i);
                    list.add(new ShortVideoInfo(j.getString("id"), j.getString("title"), j.optString("picUrl"),
                            j.optString("videoUrl"), j.optString("publishName"), j.optString("publishUrl")));
                }
            }
        } catch (Exception e) {
            list.clear();
        }
        return list;
    }
}
