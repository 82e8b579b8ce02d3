/*
 * Passes the string and app key to the engine's EncodeMD5, with one call running at a time.
 */
package com.galmeto.kkcommon.util;

import com.galmeto.engine.utils.EncodeString;

public class Md5Util {

	public static synchronized String md5(String s, String appKey) {
		return EncodeString.EncodeMD5(s, appKey);
	}
	
}
