package com.galmeto.meshow.room.UI.vert.mgr.svga;

import com.galmeto.kkbasiclib.callback.ValueConsumer;

/**
 * Groups the text-effect types under the ValueConsumer callback; T is what each effect is
 * applied to (the SVGADrawable for the room's SVGA effects).
 */
public interface TextEffect<T> extends ValueConsumer<T> {
}
