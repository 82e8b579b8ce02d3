package com.galmeto.kkcommon.struct;

import com.galmeto.kkcommon.util.ResourceDownloadManager;

/**
 * A skin archive; it is unpacked into the skin folder under its id.
 */
public class ResultResource extends ResourceBase {

    private static final long serialVersionUID = 1L;

    /**
     * Number of files in the unpacked folder.
     */
    public int status;

    public String getResultDir() {
        return ResourceDownloadManager.getInstance().getSkinDir() + id;
    }
}
