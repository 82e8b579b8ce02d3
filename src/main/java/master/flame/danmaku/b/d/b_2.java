package master.flame.danmaku.b.d;

import android.text.TextUtils;

import master.flame.danmaku.b.a.a.f;
import master.flame.danmaku.b.a.a.g;
import master.flame.danmaku.b.a.d;
import master.flame.danmaku.b.a.n;

public class b_2 {
    
        /**
         * Returns true when item and drawingItem count as colliding. Items of different types
         * never collide, and neither does an item whose g() is true.
         */
        public static boolean a(n disp, d item, d drawingItem, long nearFromTime, long nearEndTime) {
            int type = item.o();
            if (type != drawingItem.o() || item.g()) {
                return false;
            }
            long time = drawingItem.s() - item.s();
            // A gap of zero or less means drawingItem starts no later than item. That is reported
            // as a collision without checking positions.
            if (time <= 0) {
        return true;
            }
            
            // From here the gap is positive, so only gaps below nearFromTime go on. With
            // nearFromTime 4000, a gap of 3999 is checked further and 4000 returns false.
            if (Math.abs(time) >= nearFromTime || item.f() || drawingItem.f()) {
                   return false;
            }
            
            // Types 5 and 4 collide on timing alone once they fall inside the window.
            if (type == 5 || type == 4) {
                return true;
            }
        
            // Other types compare ranges twice: at nearEndTime, and at item.s() plus item.a().
            return a(disp, item, drawingItem, nearEndTime) || a(disp, item, drawingItem, item.s() + item.a());
    }
    
    /**
     * A null range from either item counts as no overlap.
     */
    private static boolean a(n disp, d danmaku1, d danmaku2, long time) {
            float[] range1 = danmaku1.a(disp, time);
            float[] range2 = danmaku2.a(disp, time);
        
             if (range1 != null && range2 != null) {
            return a(danmaku1.o(), danmaku2.o(), range1, range2);
               }
                   
              return false;
    }

    // only types 1 and 6 are checked for horizontal overlap
    private static boolean a(int type1, int type2, float[] range1, float[] range2) {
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
     * Creates the cache when null and sizes it to the item's o and p, rounded up. Then it draws
     * the item into the cache canvas at the origin. A non-null cache is returned as the same
     * object.
     */
    public static f a(d danmaku, n disp, f cache) {
              if (cache == null) {
                cache = new f();
            } 
            // Rounding up keeps the fractional edge inside the bitmap: 10.2 becomes 11.
            cache.a((int)Math.ceil(danmaku.o), (int)Math.ceil(danmaku.p), disp.g(), false);   
              g canvas = cache.h();
            
             // Without a canvas the cache comes back sized but not drawn.
             if (canvas != null) {
             ((master.flame.danmaku.b.a.b_2) disp).a(danmaku, canvas.a, 0.0F, 0.0F, true);
            
                if (disp.b()) {
                     canvas.a(disp.d(), disp.e(), disp.j(), disp.k());
               }
              } 
                     
          return cache;
    }
    
    // four bytes per pixel
    public static int a(int w, int h) {
            // 100 x 50 gives 20000 bytes. The product is int arithmetic, so it wraps once it
            // passes Integer.MAX_VALUE.
            return w * h * 4;
    }

        /**
         * True only for two distinct objects whose b is the same reference or equal by equals. An
         * item compared with itself gives false.
         */
        public static final boolean a(d item1, d item2) {
            boolean differentItems = item1 != item2;
               if (differentItems) {
                   if (item1.b == item2.b) {
            return true;
                   }
            return (item1.b != null) && (item1.b.equals(item2.b));
            }
            
                return false;
       }
    
    /**
     * Order: r(), then o(), then the text of b, then field f, then field r, then identity hash.
     * Null items and null texts sort first.
     */
    public static final int b(d item1, d item2) {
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
            long timeGap = item1.r() - item2.r();
            boolean later = timeGap > 0;
               if (later) {
            return 1;
               }
               boolean earlier = timeGap < 0;
               if (earlier) {
            return -1;
               }
            int typeGap = item1.o() - item2.o();
               if (typeGap > 0) {
                  return 1;
               }
               boolean typeBefore = typeGap < 0;
               if (typeBefore) {
            return -1;
               }
            boolean firstTextNull = item1.b == null;
               if (firstTextNull) {
            return -1;
               }
               boolean secondTextNull = item2.b == null;
               if (secondTextNull) {
            return 1;
               }
            // Texts are compared as Strings, so different CharSequence kinds holding the same
            // characters tie here.
            int contentGap = item1.b.toString().compareTo(item2.b.toString());
               boolean textDiffers = contentGap != 0;
               if (textDiffers) {
                  return contentGap;
               }
            int fieldGap = item1.f - item2.f;
               boolean fieldDiffers = fieldGap != 0;
               if (fieldDiffers) {
                  return fieldGap < 0 ? -1 : 1;
               }
            int rGap = item1.r - item2.r;
               boolean rDiffers = rGap != 0;
               if (rDiffers) {
                  return rGap < 0 ? -1 : 1;
               }
            // Last tiebreak, so two distinct items reach 0 only when their hash codes match.
            int hashGap = Integer.compare(item1.hashCode(), item2.hashCode());
            return hashGap < 0 ? -1 : hashGap == 0 ? 0 : 1;
    }
    
    // splits the text into lines on "/n"
    public static void a(d item, CharSequence text) {
           // b is always replaced, but c is set only when a split happens. Text without "/n"
           // leaves the earlier c in place.
           item.b = text;
           boolean hasText = !TextUtils.isEmpty(text);
          if (hasText && text.toString().contains("/n")) {
            // Limit -1 keeps trailing empty parts: "a/n" gives ["a", ""].
            String[] lines = String.valueOf(item.b).split("/n", -1);
                   if (lines.length > 1) {
                item.c = lines;
            }
        }
    }
}
