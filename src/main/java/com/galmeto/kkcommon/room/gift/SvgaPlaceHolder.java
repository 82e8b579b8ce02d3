/*
 * One content item for an SVGA placeholder, mapped by Gson with JSON keys such as content and
 * contentType; TYPE_PIC and TYPE_TXT name the two type values.
 */
package com.galmeto.kkcommon.room.gift;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class SvgaPlaceHolder {
  public static int TYPE_PIC = 1;
  public static int TYPE_TXT = 2;
  @SerializedName("content")
  public String value;
  @SerializedName("contentWidth")
  public int width;
  @SerializedName("contentHeight")
  public int height;
  @SerializedName("contentType")
  public int type;
  public String textColor;
  public int textSize;
  @SerializedName("contentRadius")
  public int radius;
  @SerializedName("contentLength")
  public int showLength;
}
