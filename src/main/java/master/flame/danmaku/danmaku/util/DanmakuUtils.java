package master.flame.danmaku.danmaku.util;

import android.text.TextUtils;

import master.flame.danmaku.danmaku.model.AbsDisplayer;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DrawingCache;
import master.flame.danmaku.danmaku.model.android.DrawingCacheHolder;

public class DanmakuUtils {
    
        /**
         * Returns true when item and drawingItem count as colliding. Items of different types
         * never collide, and neither does an item whose isOutside() is true.
         */
        public static boolean willHitInDuration(IDisplayer disp, BaseDanmaku item, BaseDanmaku drawingItem, long nearFromTime, long nearEndTime) {
            int type = item.getType();
            if (type != drawingItem.getType() || item.isOutside()) {
                return false;
            }
            long time = drawingItem.getActualTime() - item.getActualTime();
            // A gap of zero or less means drawingItem starts no later than item. That is reported
            // as a collision without checking positions.
            if (time <= 0) {
        return true;
            }
            
            // From here the gap is positive, so only gaps below nearFromTime go on. With
            // nearFromTime 4000, a gap of 3999 is checked further and 4000 returns false.
            if (Math.abs(time) >= nearFromTime || item.isTimeOut() || drawingItem.isTimeOut()) {
                   return false;
            }
            
            // Types 5 and 4 collide on timing alone once they fall inside the window.
            if (type == 5 || type == 4) {
                return true;
            }
        
            // Other types compare ranges twice: at nearEndTime, and at item.getActualTime() plus
            // item.getDuration().
            return checkHitAtTime(disp, item, drawingItem, nearEndTime) || checkHitAtTime(disp, item, drawingItem, item.getActualTime() + item.getDuration());
    }
    
    /**
     * A null range from either item counts as no overlap.
     */
    private static boolean checkHitAtTime(IDisplayer disp, BaseDanmaku danmaku1, BaseDanmaku danmaku2, long time) {
            float[] range1 = danmaku1.getRectAtTime(disp, time);
            float[] range2 = danmaku2.getRectAtTime(disp, time);
        
             if (range1 != null && range2 != null) {
            return checkHit(danmaku1.getType(), danmaku2.getType(), range1, range2);
               }
                   
              return false;
    }

    // only types 1 and 6 are checked for horizontal overlap
    private static boolean checkHit(int type1, int type2, float[] range1, float[] range2) {
    	boolean sameType = type1 == type2;
           if (sameType) {
               if (type1 == 1) {
                  // Type 1 overlaps when range2[0] is below range1[2].
                  return range2[0] < range1[2];
               }
               if (type1 == 6) {
                  // Type 6 overlaps when range2[2] is above range1[0].
                  return range2[2] > range1[0];
               }
               return false;
           }
           return false;
    }
    
    /**
     * Creates the cache when null and sizes it to the item's paintWidth and paintHeight, rounded
     * up. Then it draws the item into the cache canvas at the origin. A non-null cache is returned
     * as the same object.
     */
    public static DrawingCache buildDanmakuDrawingCache(BaseDanmaku danmaku, IDisplayer disp, DrawingCache cache) {
              if (cache == null) {
                cache = new DrawingCache();
            } 
            // Rounding up keeps the fractional edge inside the bitmap: 10.2 becomes 11.
            cache.build((int)Math.ceil(danmaku.paintWidth), (int)Math.ceil(danmaku.paintHeight), disp.getDensityDpi(), false);   
              DrawingCacheHolder holder = cache.get();
            
             // Without a holder the cache comes back sized but not drawn.
             if (holder != null) {
             ((AbsDisplayer) disp).drawDanmaku(danmaku, holder.canvas, 0.0F, 0.0F, true);
            
                if (disp.isHardwareAccelerated()) {
                     holder.splitWith(disp.getWidth(), disp.getHeight(), disp.getMaximumCacheWidth(), disp.getMaximumCacheHeight());
               }
              } 
                     
          return cache;
    }
    
    // four bytes per pixel
    public static int getCacheSize(int w, int h) {
            // 100 x 50 gives 20000 bytes. The product is int arithmetic, so it wraps once it
            // passes Integer.MAX_VALUE.
            return w * h * 4;
    }

        /**
         * True only for two distinct objects whose text is the same reference or equal by equals. An
         * item compared with itself gives false.
         */
        public static final boolean isDuplicate(BaseDanmaku item1, BaseDanmaku item2) {
            boolean differentItems = item1 != item2;
               if (differentItems) {
                   if (item1.text == item2.text) {
            return true;
                   }
            return (item1.text != null) && (item1.text.equals(item2.text));
            }
            
                return false;
       }
    
    /**
     * Order: getTime(), then getType(), then text, then textColor, then index, then identity hash.
     * Null items and null texts sort first.
     */
    public static final int compare(BaseDanmaku item1, BaseDanmaku item2) {
            boolean same = item1 == item2;
               if (same) {
                  return 0;
               } 
            
            boolean firstNull = item1 == null;
               if (firstNull) {
            return -1;
               }
               
            boolean secondNull = item2 == null;
               if (secondNull) {
            return 1;
               }
            long timeGap = item1.getTime() - item2.getTime();
            boolean later = timeGap > 0;
               if (later) {
            return 1;
               }
               boolean earlier = timeGap < 0;
               if (earlier) {
            return -1;
               }
            int typeGap = item1.getType() - item2.getType();
               if (typeGap > 0) {
                  return 1;
               }
               boolean typeBefore = typeGap < 0;
               if (typeBefore) {
            return -1;
               }
            boolean firstTextNull = item1.text == null;
               if (firstTextNull) {
            return -1;
               }
               boolean secondTextNull = item2.text == null;
               if (secondTextNull) {
            return 1;
               }
            // Texts are compared as Strings, so different CharSequence kinds holding the same
            // characters tie here.
            int contentGap = item1.text.toString().compareTo(item2.text.toString());
               boolean textDiffers = contentGap != 0;
               if (textDiffers) {
                  return contentGap;
               }
            int colorGap = item1.textColor - item2.textColor;
               boolean colorDiffers = colorGap != 0;
               if (colorDiffers) {
                  return colorGap < 0 ? -1 : 1;
               }
            int indexGap = item1.index - item2.index;
               boolean indexDiffers = indexGap != 0;
               if (indexDiffers) {
                  return indexGap < 0 ? -1 : 1;
               }
            // Last tiebreak, so two distinct items reach 0 only when their hash codes match.
            int hashGap = Integer.compare(item1.hashCode(), item2.hashCode());
            return hashGap < 0 ? -1 : hashGap == 0 ? 0 : 1;
    }
    
    // splits the text into lines on "/n"
    public static void fillText(BaseDanmaku item, CharSequence text) {
           // text is always replaced, but lines is set only when a split happens. Text without "/n"
           // leaves the earlier lines in place.
           item.text = text;
           boolean hasText = !TextUtils.isEmpty(text);
          if (hasText && text.toString().contains("/n")) {
            // Limit -1 keeps trailing empty parts: "a/n" gives ["a", ""].
            String[] lines = String.valueOf(item.text).split("/n", -1);
                   if (lines.length > 1) {
                item.lines = lines;
            }
        }
    }
}
