/*
 * Turns a red packet list response into PopupData entries, each carrying its receipts as Record
 * objects. Entries are appended to the list created in the constructor and the list is never
 * cleared, so reusing one instance across parse calls accumulates packets from every successful
 * response.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.PopupData;
import com.galmeto.kkcommon.struct.Record;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketRecordsParser extends ResponseParser {
	private final String tag = "RedPacketConfigParser";
	
	private ArrayList<PopupData> redPackets;
	
	public RedPacketRecordsParser(){
		redPackets = new ArrayList<PopupData>();
	}

	public ArrayList<PopupData> getRedPackets() {
		return redPackets;
	}

	@Override
	public long parse(String jsonStr) {
		Logger.info(tag, "jsonStr->" + jsonStr);
		long tagCode = -1;
	
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String strCode = getString("TagCode");
				// An empty or missing TagCode leaves tagCode at -1. A non-numeric one throws
				// NumberFormatException, which the JSONException handler below does not catch, so
				// it propagates out of parse.
				if (!TextUtils.isEmpty(strCode)) {
					tagCode = Long.parseLong(strCode);
				}
			}
			if (tagCode == 0) {
				// The list is fetched as text and parsed again into a JSONArray. An empty or null
				// value skips parsing, and parse returns 0 with no packets added.
				String strRedPackets = getString("list");
				if (!TextUtils.isEmpty(strRedPackets)) {
					JSONArray redPacketsJsonArray = new JSONArray(strRedPackets);
					if (redPacketsJsonArray != null && redPacketsJsonArray.length() > 0) {
						for (int i = 0; i < redPacketsJsonArray.length(); i++) {
							JSONObject redPacketsJsonObject = redPacketsJsonArray.getJSONObject(i);
							PopupData redPacket = new PopupData();
							redPacket.sendId = getStringFrom(redPacketsJsonObject,"sendId");
							redPacket.userId = getLongFrom(redPacketsJsonObject,"userId");
							redPacket.gender = getIntFrom(redPacketsJsonObject,"gender");
							redPacket.nickName = getStringFrom(redPacketsJsonObject,"nickName");
							redPacket.redEnvelopeName = getStringFrom(redPacketsJsonObject,"redEnveloperName");
							redPacket.secretKey = getStringFrom(redPacketsJsonObject,"secretKey");
							redPacket.portraitPathOriginal = getStringFrom(redPacketsJsonObject,"portrait_path_original");
							redPacket.portraitPath1280 = getStringFrom(redPacketsJsonObject,"portrait_path_1280");
							redPacket.portraitPath256 = getStringFrom(redPacketsJsonObject,"portrait_path_256");
							redPacket.portraitPath128 = getStringFrom(redPacketsJsonObject,"portrait_path_128");
							redPacket.portraitPath48 = getStringFrom(redPacketsJsonObject,"portrait_path_48");
							redPacket.amount = getLongFrom(redPacketsJsonObject,"amount");
							redPacket.count = getIntFrom(redPacketsJsonObject,"count");
							redPacket.state = getIntFrom(redPacketsJsonObject,"state");
							redPacket.dtime = getLongFrom(redPacketsJsonObject,"dtime");
							// getList holds the receipts for this packet. When it is empty or an
							// empty array, receiveRecords is not assigned, and the packet is still
							// added.
							String strRecord = getStringFrom(redPacketsJsonObject,"getList");
							if (!TextUtils.isEmpty(strRecord)) {
								JSONArray recordJsonArray = new JSONArray(strRecord);								
								if(recordJsonArray != null && recordJsonArray.length() > 0){
									ArrayList<Record> records = new ArrayList<Record>();
									
									for (int j = 0; j < recordJsonArray.length(); j++) {
										JSONObject recordJsonObject = recordJsonArray.getJSONObject(j);
										Record record = new Record();
										record.userId = getLongFrom(recordJsonObject,"userId");
										record.nickname = getStringFrom(recordJsonObject,"nickName");
										// Each receipt's amount is stored in startTime and its
										// dtime in endTime.
										record.startTime = getLongFrom(recordJsonObject,"amount");
										record.endTime = getLongFrom(recordJsonObject,"dtime");
										records.add(record);
									}
									
									redPacket.receiveRecords = records;
								}									
							}
							redPackets.add(redPacket);
						}
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Packets added before the failing entry stay in redPackets even though -1 is
			// returned.
			tagCode = -1;
		}
		return tagCode;
	}

}
