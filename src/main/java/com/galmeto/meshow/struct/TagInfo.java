/*
 * Serializable tag record with an integer code, display text and a colour string.
 */
package com.galmeto.meshow.struct;

import java.io.Serializable;

public class TagInfo implements Serializable{
    private static final long serialVersionUID = 8355344933832891683L;

    public int code;
    public String text;
    public String color;
}
