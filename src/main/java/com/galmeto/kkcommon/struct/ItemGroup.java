/*
 * A serializable group holding a key, a value, a description, a version number and a list of
 * ResourceItem entries.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    public String key;
    public String value;
    public String description;
    public long version;
    public ArrayList<ResourceItem> items;
}
