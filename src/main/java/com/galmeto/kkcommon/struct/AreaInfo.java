/*
 * Declares nothing beyond Serializable, so it carries no data.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class AreaInfo implements Serializable {
}
