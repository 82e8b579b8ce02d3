/*
 * Describes a downloadable resource by name and folder, with version bounds defaulting to -1 and a
 * downloaded flag.
 */
package com.galmeto.kkcommon.struct;

import com.galmeto.kkcommon.util.ResourceDownloadManager;

public class ResourcePackage {
	public String resourceName;
	public String folderName;
	public int minVersion = -1;
	public int maxVersion = -1;
	public int version = 1;
	public boolean downloaded = false;

	public String getZipName() {
		// The name is the hash plus .zip, so packages with equal resourceName and folderName share
		// one file; both null gives 0.zip.
		return  new StringBuffer().append(hashCode()).append(".zip")
                .toString().trim();
	}
	public String getBaseDir() {
		// Appends folderName and a slash straight onto the manager's bundle item dir, with no
		// separator added before folderName.
		return ResourceDownloadManager.getInstance().getBundleItemDir() + folderName + "/";
	}

	@Override
	public int hashCode() {
		int result = resourceName != null ? resourceName.hashCode() : 0;
		result = 31 * result + (folderName != null ? folderName.hashCode() : 0);
		return result;
	}
}
