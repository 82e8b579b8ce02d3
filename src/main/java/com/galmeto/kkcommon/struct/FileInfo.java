/*
 * Plain holder for a file's path, URL, name, size, type and MD5.
 */
package com.galmeto.kkcommon.struct;

public class FileInfo {
    public String path;
    public String url;
    public String name;
    public long size;
    public String mimeType;
    public String md5;
}
