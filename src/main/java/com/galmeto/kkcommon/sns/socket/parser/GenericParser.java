/*
 * Deserializes the whole JSON object through GsonUtil into the type argument that a subclass
 * fixes, then passes the result to onParsed for the subclass to handle.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import com.galmeto.kkcommon.util.GsonUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class GenericParser<T> extends BaseJsonParser {

	public T value;
	
	public GenericParser(JSONObject json) {
		super(json);
	}
	
	public void parse() {
		// Only a subclass naming T directly, such as an anonymous GenericParser<Foo>, has a
		// ParameterizedType superclass; a plain GenericParser leaves value null and never calls
		// onParsed.
		Type superClass = this.getClass().getGenericSuperclass();
		if (superClass instanceof ParameterizedType) {
			ParameterizedType pt = (ParameterizedType) superClass;
			Class<T> cs = (Class<T>) pt.getActualTypeArguments()[0];
			value = GsonUtil.fromJson(json.toString(), cs);
			onParsed(value);
		}
	}

	public void onParsed(T t) {
		
	}
}
