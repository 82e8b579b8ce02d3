/*
 * Plain holder of a remark, a timestamp, title texts, link and image URLs, and a JSON item array.
 */
package com.galmeto.meshow.struct;

import org.json.JSONArray;

public class ExtraDataBean {
    public String remark;

    public long timestamp;

    public String title;
    public String subtitle;
    public String linkUrl;
    public String imageUrl;
    
    public JSONArray items;
}
