/*
 * Reads an actor id and a code from the wrapped JSON when parse() runs; onFinish does nothing.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONObject;

public class ActorParser extends BaseJsonParser {

	
	public long actorId;
	public int code;
	
	public ActorParser(JSONObject json) {
		super(json);
	}

	public void parse() {
		actorId = getLong("actorId");
		code = getInt("code");
	}
	
	public void onFinish() {
	}
}
