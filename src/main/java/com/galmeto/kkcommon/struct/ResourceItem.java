/*
 * Adds download and display metadata, such as URL, version, file name, local path, cover, author,
 * priority and size, to ResourceBase. Equality and file naming still use only the inherited id and
 * zip URL.
 */
package com.galmeto.kkcommon.struct;

/**
 * One entry of a resource config list (ConfigInfoParser).
 */
public class ResourceItem extends ResourceBase {

    private static final long serialVersionUID = 1L;

    public String url;
    public String version;
    public String fileName;
    public String localPath;
    public String cover;
    public String icon;
    public String author;
    public int priority;
    public long revision;
    public long size;
    public long timestamp;
}
