/*
 * Base for image providers chosen by a key string. matchesKey compares the key exactly, and both
 * load variants return null unless a subclass overrides them.
 */
package com.galmeto.meshow.room.breakingnews.image;

import android.graphics.Bitmap;

import com.galmeto.kkbasiclib.callback.ValueConsumer;

public abstract class ImageProvider<T> {
    public ImageProvider(String key) {
        this.key = key;
    }

    public String key;

    public boolean matchesKey(String key) {
        return this.key.equals(key);
    }

    public T load(String value) {
        return null;
    }

    public T load(String value, ValueConsumer<Bitmap> callback) {
        return null;
    }
}
