/*
 * Parses a red-envelope response into one PopupData created in the constructor and reused by every
 * parse call. Each field is copied only when its key is present, so values from an earlier
 * response stay when a later one omits them. The "getList" entries become Record objects, with the
 * amount stored in startTime and dtime in endTime. minRichLevel is read only for a nonzero
 * TagCode.
 */
package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkcommon.struct.PopupData;
import com.galmeto.kkcommon.struct.Record;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedEnvelopeParser extends ResponseParser {
	
	private PopupData redEnvelope;
	
	private int minRichLevel;
	
	public int getMinRichLevel() {
		return minRichLevel;
	}

	public PopupData getRedEnvelope() {
		return redEnvelope;
	}

	public RedEnvelopeParser(){
		redEnvelope = new PopupData();
	}

	@Override
	public long parse(String jsonString) {
		long tagCode = -1;

		try {
			json = new JSONObject(jsonString);

			if (json.has("TagCode")) {
				String tagCodeStr = json.getString("TagCode");
				if (tagCodeStr != null) {
					tagCode = Long.parseLong(tagCodeStr);
				}
			} else {
				// Without TagCode nothing is read and -1 is returned; a nonzero TagCode still lets
				// all envelope fields below be read.
				return tagCode;
			}

			if (tagCode != 0) {
				minRichLevel = getInt("minRichLevel");
			}

			if (json.has("sendId")) {
				redEnvelope.sendId = getString("sendId");
			}

			if (json.has("userId")) {
				redEnvelope.userId = getLong("userId");
			}

			if (json.has("nickName")) {
				redEnvelope.nickName = getString("nickName");
			}
			// Checked after "nickName", so when both keys are present "redEnveloperName" wins.
			if (json.has("redEnveloperName")) {
				redEnvelope.nickName = getString("redEnveloperName");
			}
			if (json.has("portrait_path_original")) {
				redEnvelope.portraitPathOriginal = getString("portrait_path_original");
			}
			if (json.has("portrait_path_1280")) {
				redEnvelope.portraitPath1280 = getString("portrait_path_1280");
			}
			if (json.has("portrait_path_256")) {
				redEnvelope.portraitPath256 = getString("portrait_path_256");
			}
			if (json.has("portrait_path_128")) {
				redEnvelope.portraitPath128 = getString("portrait_path_128");
			}
			if (json.has("portrait_path_48")) {
				redEnvelope.portraitPath48 = getString("portrait_path_48");
			}
			if (json.has("gender")) {
				redEnvelope.gender = getInt("gender");
			}
			if (json.has("amount")) {
				redEnvelope.amount = getLong("amount");
			}
			if (json.has("count")) {
				redEnvelope.count = getInt("count");
			}
			if (json.has("state")) {
				redEnvelope.state = getInt("state");
			}
			if (json.has("dtime")){
				redEnvelope.dtime = getLong("dtime");
			}
			
			if (json.has("getAmount")) {
				redEnvelope.getAmount = getLong("getAmount");
			}

			if (json.has("money")) {
				redEnvelope.money = getLong("money");
			}

			if(json.has("getList")) {
				ArrayList<Record> list = new ArrayList<>();
				JSONArray array = json.getJSONArray("getList");
				for(int i=0;i<array.length();i++){
					// An element that is not a JSON object throws ClassCastException, caught
					// below; fields read before it stay set, but getList is not replaced.
					JSONObject object = (JSONObject) array.get(i);
					if(object!=null){
						Record gift = new Record();
						if(object.has("userId")) {
							gift.userId = object.getLong("userId");
						}
						if(object.has("nickName")) {
							gift.nickname = object.getString("nickName");
						}
						if(object.has("amount")) {
							gift.startTime = object.getLong("amount");
						}
						if(object.has("dtime")) {
							gift.endTime = object.getLong("dtime");
						}
						list.add(gift);
					}
				}
				// An empty "getList" array keeps the previous list instead of clearing it.
				if(!list.isEmpty()) {
					redEnvelope.getList = list;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tagCode;
	}

}
