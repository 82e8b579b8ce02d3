/*
 * Parses a configuration group reply into an ItemGroup with its key, raw value, description and
 * version, then turns the value's array into ResourceItem entries. parse fills configInfo only
 * when TagCode is 0 and then calls parseItems. parseItems reads configInfo.value,
 * configInfo.version and the group key from the reply, so parse must have set json and configInfo
 * first. How an item's download URL and extra fields are read depends on that group key.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.struct.ItemGroup;
import com.galmeto.kkcommon.struct.ResourceItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置信息解析
 */
public class ConfigInfoParser extends ResponseParser {

    public ItemGroup configInfo;
    private final String tag="GetConfigInfoByKeyParser";

    private String keyField = "key";
    private String valueField = "value";
    private String describeField = "describe";
    private String versionField = "version";

    private String idField = "id";
    private String nameField = "name";
    private String resourceField = "resource";
    private String minCoinField = "minCoin";
    private String maxCoinField = "maxCoin";
    private String sortField = "sort";

    private String lockedField = "locked";
    private String unlockField = "unlock";
    private String seatField = "seat";
    private String zipUrlField="zipUrl";
    private String downloadUrlField="downloadUrl";

    private String pkWinField = "pkwin";
    private String pkDrawField = "pkdraw";

    @Override
    public long parse(String jsonStr) {
        long tagCode = -1;
        Logger.debug(tag,"jsonStr:"+jsonStr);
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String tagStr = json.getString("TagCode");
                if (tagStr != null)
                    tagCode = Long.parseLong(tagStr);
                // A nonzero TagCode leaves configInfo as it was, possibly null, and is returned
                // unchanged.
                if(tagCode==0) {
                    configInfo=new ItemGroup();
                    configInfo.key=getString(keyField);
                    // value keeps the raw value string, which parseItems reads as a JSON array.
                    configInfo.value=getString(valueField);
                    configInfo.description=getString(describeField);
                    configInfo.version=getLong(versionField);
                    // parseItems catches its own JSON errors, so a bad value array still lets
                    // parse return 0.
                    parseItems();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            tagCode = -1;
        }
        return tagCode;
    }
    /**
     * Needs configInfo with a non-empty value. A value that is not a JSON array leaves items empty
     * rather than null. A bad element keeps the items before it.
     */
    public void parseItems(){
        if(this.configInfo!=null&&!TextUtils.isEmpty(configInfo.value)){
            // Each call replaces the earlier list rather than appending to it.
            this.configInfo.items = new ArrayList<>();
            try {
                JSONArray jsonArray=new JSONArray(configInfo.value);
                if(jsonArray!=null){
                    JSONObject item;
                    ResourceItem resourceItem;
                    for(int i=0;i<jsonArray.length();i++){
                        item=jsonArray.getJSONObject(i);
                        if(item!=null){
                            resourceItem=new ResourceItem();
                            // url takes the group-level key read through getString, not a field of
                            // the item, so every item in a group carries the same url.
                            resourceItem.url=getString(keyField);
                            resourceItem.id=item.optLong(idField);
                            resourceItem.localPath=item.optString(nameField);
                            resourceItem.priority=item.optInt(sortField);
                            // The item's download URL comes from zipUrl for happyPKVideo, from
                            // downloadUrl for pkvoice, and from resource for any other key.
                            if("happyPKVideo".equals(getString(keyField))){
                                resourceItem.zipUrl=item.optString(zipUrlField);
                            }else if("pkvoice".equals(getString(keyField))){
                                resourceItem.zipUrl=item.optString(downloadUrlField);
                            }else {
                                resourceItem.zipUrl=item.optString(resourceField);
                            }
                            // When resource holds an object, the optString above returns its JSON
                            // text, so zipUrl is non-empty. The object's locked, unlock and seat
                            // strings then go to fileName, version and cover.
                            if (("friendRoomHat".equals(getString(keyField))
								|| "friendFrame".equals(getString(keyField)))
								&& !TextUtils.isEmpty(resourceItem.zipUrl)) {
                                JSONObject resourceObject=item.optJSONObject(resourceField);
                                if(resourceObject!=null){
                                    resourceItem.fileName=resourceObject.optString(lockedField);
                                    resourceItem.version=resourceObject.optString(unlockField);
                                    resourceItem.cover=resourceObject.optString(seatField);
                                }
                            }
                            // Only pkanimation items carry pkwin and pkdraw, which are stored in
                            // icon and author.
                            if("pkanimation".equals(getString(keyField))){
                                resourceItem.icon=item.optString(pkWinField);
                                resourceItem.author=item.optString(pkDrawField);
                            }
                            // minCoin goes to size and maxCoin to timestamp. An item with minCoin
                            // 100 and maxCoin -1 stores size 100 and timestamp Long.MAX_VALUE,
                            // while a missing maxCoin stores 0.
                            resourceItem.size=item.optLong(minCoinField);
                            if(item.optLong(maxCoinField)==-1){
                                resourceItem.timestamp=Long.MAX_VALUE;
                            }else{
                                resourceItem.timestamp=item.optLong(maxCoinField);
                            }
                            // An item's own version wins; without one it takes the group version
                            // set in parse, so parse must run before parseItems is called
                            // directly.
                            if(item.has(versionField)){
                                resourceItem.revision=item.optLong(versionField);
                            }else{
                                resourceItem.revision=this.configInfo.version;
                            }
                            this.configInfo.items.add(resourceItem);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
