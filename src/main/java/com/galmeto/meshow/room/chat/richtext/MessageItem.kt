/*
 * Holds one piece of a chat line. When ok is false, joins skip it.
 */
package com.galmeto.meshow.room.chat.richtext

import android.text.SpannableStringBuilder

data class MessageItem(val item: SpannableStringBuilder,
                       var ok: Boolean = true)
