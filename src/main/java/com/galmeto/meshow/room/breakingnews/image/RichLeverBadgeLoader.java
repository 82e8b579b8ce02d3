/*
 * Decides whether a rich-level badge applies and then loads it, in two calls that must come in
 * order. hasRichLever picks the next level id from the list and checks it with
 * CustomRichLeverManager, and loadBadge uses that id to request the bitmap. The chosen id is kept
 * in levelId between the two calls.
 */
package com.galmeto.meshow.room.breakingnews.image;

import android.graphics.Bitmap;

import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.util.CustomRichLeverManager;
import com.galmeto.kkcommon.util.ResourceUtil;

import java.util.ArrayList;

public class RichLeverBadgeLoader extends ImageProvider {

    @Override
    public Object load(String value, ValueConsumer callback) {
        return loadBadge(value, callback);
    }

    public RichLeverBadgeLoader(String key) {
        super(key);
    }
    int loadStage = 1;
    Bitmap bitmap = null;

    /**
     * Position in the ids list. It advances on each matching-key call with a non-empty list and is
     * not reset here, so calls walk the list in turn: with ids [7, 9], the first call uses 7 and
     * the second uses 9, while a third throws, is caught and leaves levelId at 0.
     */
    int index;
    long levelId;
    public boolean hasRichLever(String key, String value, ArrayList<Long> ids) {
        boolean hasBadge = false;
        levelId = 0;
        try {
            if (this.key.equals(key)) {
                if (ids.size() == 0) {
                    hasBadge = false;
                }
                else {
                    int level = Integer.parseInt(value);
                    levelId = ids.get(index++);
                    hasBadge = CustomRichLeverManager.getInstance().findRichInfo(levelId, level) != null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasBadge;
    }

    public Bitmap loadBadge(String value, ValueConsumer<Bitmap> callback) {
        int level = Integer.parseInt(value);
        bitmap = null;
        // levelId stays 0 unless the last hasRichLever call reached ids.get for a matching key.
        // With 0, no load starts and null is returned.
        if (levelId > 0) {
            // a synchronous result is returned directly, a later one goes to the callback
            loadStage = 1;
            ResourceUtil.loadRichLevelBitmap(level, levelId, (bitmap) -> {
                if (loadStage == 1) {
                    this.bitmap = bitmap;
                }
                else {
                    callback.accept(bitmap);
                }
            });
            loadStage++;
        }
        return bitmap;
    }
}
