package com.galmeto.kkcommon.struct;

/**
 * Inherits AdInfo equality; label, checked and count take no part in it.
 */
public class AdItem extends AdInfo {
    public String label;
    public boolean checked = false;
    public int count;
}
