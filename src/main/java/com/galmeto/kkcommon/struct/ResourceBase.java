package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * A downloadable resource archive. Its files go under its id, or under the hash of its download
 * URL when it has no id.
 */
public class ResourceBase implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String zipUrl;
    /**
     * Download state: 1 when the archive is on disk.
     */
    public int state;
    /**
     * Unzip state: 1 when the archive has been unpacked.
     */
    public int progress;
    public boolean downloaded;

    public String getHashKey() {
        return zipUrl == null ? null : String.valueOf(zipUrl.hashCode() & 0x7fffffff);
    }

    private String getFileKey() {
        return id <= 0 ? getHashKey() : String.valueOf(id);
    }

    public String getZipName() {
        return getFileKey() + ".zip";
    }

    public String getPngName() {
        return getFileKey() + ".png";
    }

    /**
     * Same id and download URL.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ResourceBase)) return false;
        ResourceBase that = (ResourceBase) o;
        return id == that.id && (zipUrl != null ? zipUrl.equals(that.zipUrl) : that.zipUrl == null);
    }

    @Override
    public int hashCode() {
        return 31 * (int) (id ^ (id >>> 32)) + (zipUrl != null ? zipUrl.hashCode() : 0);
    }
}
