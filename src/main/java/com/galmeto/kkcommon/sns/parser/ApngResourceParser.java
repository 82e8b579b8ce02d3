/*
 * Turns a server reply into a list of animation resource packages. parse reads TagCode and, only
 * when it is 0, reads the string under value as a JSON array whose objects supply resource and
 * version. getResourceList then returns that list, which stays null if parse never got that far.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;
import android.util.Log;

import com.galmeto.kkcommon.struct.ResourcePackage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动画资源文件信息解析
 */
public class ApngResourceParser extends ResponseParser {

    private List<ResourcePackage> resourceList;

    public List<ResourcePackage> getResourceList() {
        return resourceList;
    }

    @Override
    public long parse(String jsonStr) {
        // -1 is returned when TagCode is missing or the text is not valid JSON; a nonzero TagCode
        // is returned as is and nothing else is read.
        long tag = -1;
        Log.i("BoxApngInfoParser","jsonStr =  "+jsonStr);
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String tagStr = json.getString("TagCode");
                if (tagStr != null)
                    tag = Long.parseLong(tagStr);
                if (tag == 0) {
                    String jsonArray = json.optString("value");
                    if(jsonArray!=null&&!TextUtils.isEmpty(jsonArray)){
                        JSONArray array = new JSONArray(jsonArray);
                        // Each parse that reaches this point makes a fresh list and replaces any
                        // earlier one; an empty array gives an empty list, not null.
                        resourceList = new ArrayList<>();
                        for(int i =0;i<array.length();i++){
                            JSONObject object = (JSONObject)array.get(i);
                            ResourcePackage resourcePackage = new ResourcePackage();
                            // resource maps to resourceName and version to folderName; optString
                            // gives an empty string for a missing key.
                            resourcePackage.resourceName = object.optString("resource");
                            resourcePackage.folderName = object.optString("version");
                            resourceList.add(resourcePackage);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            tag = -1;
        }
        return tag;
    }
}
