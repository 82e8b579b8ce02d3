package com.galmeto.meshow.room.UI.vert.mgr.svga;

import com.galmeto.kkbasiclib.callback.ValueConsumer;

/**
 * Groups the text-effect types under the ValueConsumer callback.
 */
public interface TextEffect extends ValueConsumer {
}
