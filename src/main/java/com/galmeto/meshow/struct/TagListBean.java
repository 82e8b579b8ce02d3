/*
 * Serializable tag list built from one comma-separated string, plus title, start time, flag, count
 * and names; equality and hash use only that string.
 */
package com.galmeto.meshow.struct;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class TagListBean implements Serializable {
    private static final long serialVersionUID = -8121551370231136669L;
    public String title;
    public String tagsText = "";    // 标签列表
    private String[] tags;

    public long startTime;
    public int flag;
    public long count;
    public List<String> names;

    /**
     * Splits on the first call and caches the result, so "a,b" gives [a, b]. Returns null while
     * tagsText is empty, and edits made to tagsText after caching are not reflected.
     */
    public String[] getTags() {
        if (tags == null && !TextUtils.isEmpty(tagsText)) {
            tags = tagsText.split(",");
        }
        return tags;
    }
    
    public boolean hasCount(){
    	return count > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TagListBean that = (TagListBean) o;

        return tagsText.equals(that.tagsText);
    }

    @Override
    public int hashCode() {
        return tagsText.hashCode();
    }
}
