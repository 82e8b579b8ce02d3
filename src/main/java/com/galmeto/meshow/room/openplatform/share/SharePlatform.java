package com.galmeto.meshow.room.openplatform.share;

import android.content.Context;

import java.io.Serializable;

/**
 * An open platform whose authorization page the bind screen shows: where the page is, the prefix
 * of the address it redirects to when done, and what to do with that redirect. It travels to the
 * bind screen as an intent extra.
 */
public interface SharePlatform extends Serializable {
    String getAuthUrl(Context context);

    String getRedirectPrefix();

    /**
     * Handles the redirect address; true when the bind is finished.
     */
    boolean handleRedirect(Context context, String url);
}
