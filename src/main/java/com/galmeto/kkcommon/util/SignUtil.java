/*
 * Turns a JSONObject into a signature string. Each value is converted with toString, the keys are
 * sorted without regard to case, and the name/value pairs are joined and hashed. signWithMd5 and
 * signWithKey differ in how they join the pairs and which hash they use.
 */
package com.galmeto.kkcommon.util;

import com.galmeto.engine.utils.EncodeString;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUtil {

	public static String signWithMd5(JSONObject param){
		if (param == null)
			return null;
		Iterator itor = param.keys();
        String key;
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        while (itor.hasNext()) {
            key = (String) itor.next();
            try {
				hashMap.put(key, param.get(key).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        return md5Sign(hashMap);
	}
	
	private static String md5Sign(Map<String, Object> map){
		// Null or empty input gives null, so an empty JSONObject also gives null.
		if(map == null || map.size()==0)
			return null;
		Set<String> set = map.keySet(); // 取得Key值
		String[] names = new String[set.size()];
		set.toArray(names);
		Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
		String text = "";
		String key = "";
		// Each name is followed by ":". Every value except the last is appended to the text, while
		// the last sorted value becomes the key for EncodeMD5. For example, {b:"2", a:"1", k:"s"}
		// gives text "a:1b:2k:" and key "s".
		for (int i = 0; i < names.length; i++) {
			text += names[i] + ":";
	       Object value = map.get(names[i]);
	       if(value != null){
	    	   if(i == names.length - 1)
	    		   key = value.toString();
	    	   else
	    		   text += value.toString();
	       }
		}
		return EncodeString.EncodeMD5(text, key);
	}

	public static String signWithKey(JSONObject jsonObject){
		if(jsonObject == null){
			return null;
		}
		Iterator<String> iterable = jsonObject.keys();
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		String key;
		while(iterable.hasNext()){
			key = iterable.next();
			try {
				hashMap.put(key, jsonObject.get(key).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return keySign(hashMap);
	}

	private static String keySign(Map<String, Object> map){
		if(map == null || map.size() == 0){
			return null;
		}
		String text = "";
		Set<String> keySet = map.keySet();
		String[] names = new String[keySet.size()];
		keySet.toArray(names);
		Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
		// Names and values are joined with no separators: {b:2, a:1} gives "a1b2".
		for (int i=0; i<names.length; i++){
			text += names[i];
			Object value = map.get(names[i]);
			if(value != null){
				text += value.toString();
			}
		}

		// The joined text is wrapped in the same fixed string on both sides before md5Upper hashes
		// it.
		text = "SIGN_SALT_PLACEHOLDER" + text + "SIGN_SALT_PLACEHOLDER";
		return Md5Utils.md5Upper(text);
	}
}
