/*
 * Loads a gift image as a Bitmap by turning the numeric value into a gift id, looking up its
 * animation URL in GiftManager and fetching it with Glide. The plain load(value) path goes through
 * getCachedBitmap, which returns null. The callback path returns a bitmap only if Glide delivers
 * it during the first call; other deliveries go to the callback instead.
 */
package com.galmeto.meshow.room.breakingnews.image;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.room.gift.GiftManager;

public class GiftImageLoader extends ImageProvider {

    public GiftImageLoader(String key) {
        super(key);
    }

    @Override
    public Object load(String value) {
        return getCachedBitmap(value);
    }

    @Override
    public Object load(String value, ValueConsumer callback) {
        return loadGift(value, callback);
    }

    public Bitmap getCachedBitmap(String key) {
        return null;
    }

    /**
     * Counts load calls. It starts at 1 and grows after each into() call without being reset.
     */
    int loadCount = 1;
    Bitmap bitmap = null;

    public Bitmap loadGift(String value, ValueConsumer<Bitmap> callback) {
        try {
            this.bitmap = null;
            // A non-numeric value makes parseInt throw; the exception is swallowed and the method
            // returns the null set just above.
            String giftAnimUrl = GiftManager.getInstance().getGiftAnimUrl(Integer.parseInt(value));
            Glide.with(KKCommonApplication.getInstance()).load(giftAnimUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                    // A result that arrives while loadCount is still 1 can only come during the
                    // first call's into(), before the increment below, so it is kept for return.
                    // Any other result goes to the callback.
                    if (GiftImageLoader.this.loadCount == 1) {
                        GiftImageLoader.this.bitmap = resource;
                    } else {
                        callback.accept(resource);
                    }
                }
            });
            this.loadCount++;
        } catch (Exception e) {
        }
        return this.bitmap;
    }
}
