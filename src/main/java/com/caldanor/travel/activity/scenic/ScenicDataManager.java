/*
 * Keeps one process-wide list of ScenicItem parsed from the JSON string stored in the REQUEST_NAME
 * entry of DataSharedPreferencesManager, and filters such lists by level, topic and address. The
 * static block loads the list when the class loads, and getData reloads it lazily while it is
 * empty. save writes only the stored string and leaves the list as it is, so new content shows up
 * in getData only after the list has been emptied, for example by clear, which empties both.
 */
package com.caldanor.travel.activity.scenic;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.caldanor.travel.TravelApplication;
import com.caldanor.travel.model.ScenicItem;
import com.caldanor.travel.utils.sharedPreference.DataSharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScenicDataManager {

    /**
     * getData hands out this list itself, so changes made by a caller are seen by every other
     * caller.
     */
    private static List<ScenicItem> items = new ArrayList<ScenicItem>();

    static {
        // Runs when the class loads, so TravelApplication.getInstance() must already be available
        // by then.
        initData();
    }

    public static void save(String content){
        new DataSharedPreferencesManager(TravelApplication.getInstance()).writeREQUEST_NAME(content);
    }

    public static void clear(){
        new DataSharedPreferencesManager(TravelApplication.getInstance()).writeREQUEST_NAME("");
        items.clear();
    }

    public static String getContentStr(){
        DataSharedPreferencesManager dsp = new DataSharedPreferencesManager(TravelApplication
                .getInstance());
        return dsp.readREQUEST_NAME();
    }

    public static List<ScenicItem> getData(){
        if(items.size()==0){
            initData();
        }
        return items;
    }

    /**
     * Empty stored content leaves the list as it was. Otherwise the list is cleared first, so a
     * parse error partway through leaves only the items read before it.
     */
    private static void initData(){
        try {
            String content = getContentStr();
            if(!TextUtils.isEmpty(content)){
                items.clear();
                // Stored content must be an object; its "result" array holds the items.
                JSONArray jsonArray = new JSONObject(content).optJSONArray("result");
                // Content without a result array holds no items, so the list is asked for again.
                if (jsonArray == null) {
                    jsonArray = new JSONArray();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    ScenicItem bean = new ScenicItem();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each array element is mapped by Gson onto ScenicItem's fields.
                    bean = new Gson().fromJson(jsonObject.toString(), ScenicItem.class);
                    items.add(bean);
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list and leaves allItems unchanged. "全部" or an empty value turns a filter off;
     * starStr must equal the level exactly, while the other two are substring tests. For example,
     * "5A" with "全部" and "湖" keeps 5A items whose address contains 湖. name_features must not be
     * null, and when a filter is on, the matching item field must not be null either.
     */
    public static List<ScenicItem> getFilterData(String starStr, String name_features,
                                                 String address, List<ScenicItem> allItems) {
        List<ScenicItem> list = new ArrayList<ScenicItem>();
        int size = allItems.size();
        // Spaces are removed only from the topic filter, not from the items' topic_type.
        name_features = name_features.replace(" ", "");
        if ("全部".equals(starStr)) {
            starStr = "";
        }
        if ("全部".equals(name_features)) {
            name_features = "";
        }
        if ("全部".equals(address)) {
            address = "";
        }
        for (int i = 0; i < size; i++) {
            ScenicItem item = allItems.get(i);
            String level = item.getLevel();
            String topic_type = item.getTopic_type();
            String nativeplace = item.getAddress();
            if ((TextUtils.isEmpty(starStr) || starStr.equals(level))
                    && (TextUtils.isEmpty(name_features) || topic_type
                    .contains(name_features))
                    && (TextUtils.isEmpty(address) || nativeplace
                    .contains(address))) {
                list.add(item);
            }
        }
        return list;
    }

}
