/*
 * Read-only title and subtitle pair; only subclasses or this package can set the protected fields.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class BaseText implements Serializable {
    protected String title;
    protected String subtitle;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
