/*
 * Plain holder of a name, an integer type code and a URL.
 */
package com.galmeto.meshow.struct;

public class ItemInfo {
    public String name;
    public int type;
    public String url;
}
