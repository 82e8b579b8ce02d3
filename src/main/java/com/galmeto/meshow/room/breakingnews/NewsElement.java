/*
 * One piece of a news strip: either measured text with a color, or an image scaled to 14dp high. A
 * placeholder takes up no width until setBitmap fills it. The text view sums and draws these
 * widths.
 */
package com.galmeto.meshow.room.breakingnews;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.util.CommonUtil;

public class NewsElement {

    public enum ElementType {
        Bitmap,
        Text
    }

    public boolean placeholder = false;
    public int color = Color.WHITE;
    public Object content;
    public NewsElement.ElementType type;
    public int width;
    public int height;
    public static final int COLOR_PINK = Color.parseColor("#fe2275");
    public static final int COLOR_WHITE = Color.parseColor("#ffffff");

    public void measure(Paint paint) {
        // Casts content to String, so only text elements can be measured.
        this.width = (int) paint.measureText((String)content);
    }

    public NewsElement(ElementType type) {
        this.type = type;
    }

    public static NewsElement createText(String text, Paint basePaint) {
        return createText(text,basePaint, COLOR_WHITE);
    }
    public static NewsElement createText(String text, Paint basePaint, boolean pink) {
        return createText(text,basePaint, pink ? COLOR_PINK: COLOR_WHITE);
    }



    public static NewsElement createText(String text, Paint basePaint, int color) {
        NewsElement item =  new NewsElement(ElementType.Text);
        item.content = text;
        item.measure(basePaint);
        item.color = color;
        return  item;
    }

    public static NewsElement createBitmap(Bitmap bitmap) {
        NewsElement item = new NewsElement(ElementType.Bitmap);
        item.height = CommonUtil.dpToPx(KKCommonApplication.getInstance(),14f);
        // Keeps the aspect ratio at a height of 14dp: a 60x30 image at 3x density gets height 42
        // and width 84.
        item.width = (int) ( 1f * bitmap.getWidth() * item.height / bitmap.getHeight());
        item.content = bitmap;
        return item;
    }

    public static NewsElement createPlaceholder() {
        // Typed as Bitmap with width 0, and skipped by layout and rendering while placeholder is
        // true.
        NewsElement placeholder = new NewsElement(ElementType.Bitmap);
        placeholder.placeholder = true;
        return placeholder;
    }

    public static NewsElement setBitmap(NewsElement item, Bitmap bitmap) {
        // A null bitmap leaves the element unchanged, still a placeholder if it was one.
        if(bitmap!=null) {
            item.placeholder = false;
            item.height = CommonUtil.dpToPx(KKCommonApplication.getInstance(),14f);
            item.width = (int) ( 1f * bitmap.getWidth() * item.height / bitmap.getHeight());
            item.content = bitmap;
        }
        return item;
    }
}
