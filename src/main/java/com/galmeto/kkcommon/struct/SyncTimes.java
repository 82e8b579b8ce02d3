/*
 * Keeps four sync timestamps selected by an int type code, and saves them to and loads them from a
 * JSON string whose keys match the field names.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

import org.json.JSONObject;

public class SyncTimes implements Serializable{
	public long dynamicTime = 0;
	public long praiseTime = 0;
	public long systemTime = 0;
	public long newsTime = 0;
	public SyncTimes(){
		dynamicTime =0;
		praiseTime = 0;
		systemTime = 0;
		newsTime = 0;
	}
	public void setAllTimes(long time){
		dynamicTime = time;
		praiseTime = time;
		systemTime =time;
		newsTime =time;
	}
	public void setTimeByType(long time,int type){
		// Codes 3, 4, 9 and 6 select dynamicTime, systemTime, praiseTime and newsTime in that
		// order; any other code is ignored.
		switch (type) {
		case 3:
			dynamicTime = time;
			break;
		case 4:
			systemTime = time;
			break;
		case 9:
			praiseTime = time;
			break;
		case 6:
			newsTime = time;
			break;	
		default:
			break;
		}
	}
	public long getTimeByType(int type){
		// Starts at 0, so an unknown code returns 0 instead of failing.
		long time = 0;
		switch (type) {
		case 3:
			time = dynamicTime;
			break;
		case 4:
			time = systemTime;
			break;
		case 9:
			time = praiseTime;
			break;
		case 6:
			time = newsTime;
			break;	
		default:
			break;
		}
		return time;
	}
	
	public void resetTimes() {
		dynamicTime = 0;
		praiseTime = 0;
		systemTime = 0;
		newsTime = 0;
	}


	public String toJson() {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("dynamicTime", dynamicTime);
			jsonObject.put("praiseTime", praiseTime);
			jsonObject.put("systemTime", systemTime);
			jsonObject.put("newsTime", newsTime);
		} catch (Exception e){

		}

		return jsonObject.toString();

	}

	public void fromJson(String json) {

		try {
			// Parsing fails before any field is assigned, so bad JSON leaves all four times as
			// they were; a missing key reads as 0, so {"newsTime":5} sets newsTime to 5 and zeroes
			// the rest.
			JSONObject jsonObject = new JSONObject(json);
			dynamicTime = jsonObject.optLong("dynamicTime", 0);
			praiseTime = jsonObject.optLong("praiseTime", 0);
			systemTime = jsonObject.optLong("systemTime", 0);
			newsTime = jsonObject.optLong("newsTime", 0);
		} catch (Exception e) {

		}
	}
}
