/*
 * Single-method callback that starts loading the bound news content.
 */
package com.galmeto.meshow.room.breakingnews;

public interface NewsLoader {

    void load();
}
