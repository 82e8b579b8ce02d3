/*
 * Mutable holder for a width and height pair, with no logic.
 */
package com.galmeto.model;

public class Dimensions {
    public int width;
    public int height;
}
