/*
 * Serializable pair of product image urls: a normal one and a big one.
 */
package com.galmeto.meshow.room.struct;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 产品详情。
 */
@Keep
public class ProductBannerInfo  implements Serializable {
    public String productUrl;

    public String productUrlBig;
}
