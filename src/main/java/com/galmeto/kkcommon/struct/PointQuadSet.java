/*
 * Two lists of PointQuad shapes, named primary and secondary.
 */
package com.galmeto.kkcommon.struct;

import java.util.List;

public class PointQuadSet {

    public List<PointQuad> primary;
    public List<PointQuad> secondary;
}
