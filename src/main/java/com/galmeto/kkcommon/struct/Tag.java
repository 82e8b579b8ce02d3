/*
 * A code with its value and display label.
 */
package com.galmeto.kkcommon.struct;

public class Tag {
    public int    code;
    public String value;
    public String label;
}
