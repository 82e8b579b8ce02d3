/*
 * Turns a reply's list array into DelayRedPacket objects via Gson when TagCode is 0, and stamps
 * each one with the reply's systemTime. packets stays null when list is absent and is empty when
 * list is not an array.
 */
package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkcommon.struct.DelayRedPacket;
import com.galmeto.kkcommon.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelayRedPacketParser extends ResponseParser {
	
	private final String tag="GetConfigInfoByKeyParser";
	private List<DelayRedPacket> packets;
	private String systemTimeKey="systemTime";
	private String listKey="list";
	

	public List<DelayRedPacket> getPackets() {
		return packets;
	}



	@Override
	public long parse(String jsonStr) {
		long tagCode = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String tagStr = json.getString("TagCode");
				if (tagStr != null)
					tagCode = Long.parseLong(tagStr);
				if (tagCode == 0) {
					// systemTime is read once and copied into every packet; a missing systemTime
					// gives 0.
					long systemTime=json.optLong(systemTimeKey);
					if(json.has(listKey)){
						packets=new ArrayList<>();
						DelayRedPacket packet;
						JSONObject item;
						JSONArray array=json.optJSONArray(listKey);
						if(array!=null){
							for (int i = 0; i < array.length(); i++) {
								item=array.getJSONObject(i);
								packet=GsonUtil.fromJson(item.toString(), DelayRedPacket.class);
								packet.systemTime=systemTime;
								packets.add(packet);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Packets added before a bad element stay in the list even though -1 is returned.
			tagCode = -1;
		}
		return tagCode;
	}

}
