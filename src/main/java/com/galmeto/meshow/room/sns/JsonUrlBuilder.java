/*
 * Builds a CDN JSON URL of the form
 * server/CDN/output/<apiVersion>/I/<requestType>/P/<params>/json.js. create() seeds params with
 * the app id, channel id, platform 2 and version code, each as a key-dash-value pair joined by
 * underscores. addParam appends further pairs, and toUrl refuses to build until a nonzero request
 * type has been set.
 */
package com.galmeto.meshow.room.sns;

import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;

public class JsonUrlBuilder {
	String apiVersion = "M/1";
	int requestType;
	StringBuilder params;
	
	public static JsonUrlBuilder create() {
		JsonUrlBuilder builder = new JsonUrlBuilder();
		builder.params = new StringBuilder();
		try {
			builder.params.append("a").append("-").append(RuntimeConfig.appId).append("_").append("c").append("-").append(AppSettings.getInstance().getChannelId()).append("_")
				.append("platform").append("-").append(2).append("_").append("v").append("-").append(CommonUtil.getVersionCode());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return builder;
	}
	
	public JsonUrlBuilder setRequestType(int requestType) {
		this.requestType = requestType;
		return this;
	}
	
	public JsonUrlBuilder setApiVersion(String apiV) {
		this.apiVersion = apiV;
		return this;
	}
	
	public JsonUrlBuilder addParam(String key, Object val) {
		// Each call adds one more underscore-led pair, so addParam("uid", 5) appends _uid-5 after
		// the seeded pairs.
		params.append("_").append(key).append("-").append(val);
		return this;
	}
	
	public String toUrl() {
		// requestType keeps its default of 0 unless setRequestType was called, so a URL with I/0
		// is never produced.
		if (requestType == 0) {
			throw new RuntimeException("need request type");
		}
		
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(ServerUrl.HTTP_SERVER_WEB.getUrl()).append("/CDN/output/").append(apiVersion).append("/I/").append(requestType).append("/P/").append(params.toString()).append("/json.js");
		return urlBuilder.toString();
	}
}
