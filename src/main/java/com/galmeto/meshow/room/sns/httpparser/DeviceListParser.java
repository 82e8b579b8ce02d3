/*
 * Turns a JSON response into a list of PathInfo entries, one for each element of the deviceList
 * array, and records the numeric TagCode. parse returns that code, and callers read devices and
 * resultCode from the public fields. A nonzero TagCode returns before the list is touched. A
 * missing TagCode leaves the code at -1 but still parses the list.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.struct.PathInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceListParser extends ResponseParser {
    /**
     * Never cleared by parse, so calling parse twice on one instance appends the second response
     * after the first.
     */
    public ArrayList<PathInfo> devices = new ArrayList<>();

    public long resultCode;
    private static String TAG = DeviceListParser.class.getSimpleName();
    public String deviceListKey = "deviceList";
    public String deviceUIdKey = "deviceUId";
    public String deviceNameKey = "deviceName";
    public String deviceModelKey = "deviceModel";
    @Override
    public long parse(String jsonString) {
        // Reset to -1 on each call. The catch does not reset it, so an exception after a TagCode
        // of "0" was read returns 0 with only part of the list filled.
        resultCode = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                String tag = json.getString("TagCode");
                if (tag != null) {
                    resultCode = Long.parseLong(tag);
                }
                if (resultCode != 0) {
                    return resultCode;
                }
            }

            String list = getString(deviceListKey);
            if (!TextUtils.isEmpty(list)) {
                JSONArray listJson = new JSONArray(list);
                for (int i = 0; i < listJson.length(); i++) {
                    // A non-object element throws ClassCastException, which the outer catch
                    // swallows, ending the loop.
                    JSONObject path = (JSONObject) listJson.get(i);
                    PathInfo bean = new PathInfo();
                    // Mapping as written: deviceUId goes to title, deviceName to url and
                    // deviceModel to coverUrl. Absent keys leave the PathInfo defaults.
                    if (path.has(deviceUIdKey))
                        bean.title = path.getString(deviceUIdKey);
                    if (path.has(deviceNameKey))
                        bean.url = path.getString(deviceNameKey);
                    if (path.has(deviceModelKey))
                        bean.coverUrl = path.getString(deviceModelKey);
                    devices.add(bean);
                    Logger.debug(TAG, ""+devices);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultCode;
    }

}
