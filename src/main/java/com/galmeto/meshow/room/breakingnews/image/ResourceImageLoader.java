/*
 * Turns a numeric string into a bitmap from app resources. The subclass maps the parsed number to
 * a resource id, and this class reads the bitmap out of that drawable.
 */
package com.galmeto.meshow.room.breakingnews.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.galmeto.kkcommon.util.ResourceUtil;

public abstract class ResourceImageLoader extends ImageProvider {

    @Override
    public Object load(String value) {
        return loadBitmap(value);
    }

    public ResourceImageLoader(String key) {
        super(key);
    }

    public abstract int getResourceId(int id);

    public Bitmap loadBitmap(String value) {
        int id = getResourceId(Integer.parseInt(value));
        // An id of zero or less means there is no resource for that number, so null is returned; a
        // non-numeric value throws from parseInt.
        if (id > 0) {
            return ((BitmapDrawable)ResourceUtil.getDrawableRes(id)).getBitmap();
        }
        return null;
    }
}
