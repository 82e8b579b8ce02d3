package com.galmeto.kkcommon.shop;

import java.io.Serializable;

/**
 * A mount (坐骑) shown when its user enters a room; filled from the "car" object of the enter
 * message.
 */
public class Car implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 坐骑名称 */
    public String name;

    /** 坐骑图片 (carPhotoUrl) */
    public String photoUrl;
}
