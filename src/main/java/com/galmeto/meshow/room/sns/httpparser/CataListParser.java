/*
 * Parses a category-list response. parse reads the parent category name, the pathPrefix and each
 * cataList entry into a SubCata appended to cataList, and chooses each entry's source type from
 * cdnState and the stored own user id. getRooms then converts whatever cataList holds into
 * StreamInfo entries, so it returns categories only after parse has filled the list.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.struct.SourceInfo;
import com.galmeto.meshow.room.struct.SubCata;
import com.galmeto.meshow.struct.StreamInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CataListParser extends ResponseParser{
	private String tag = CataListParser.class.getName();
	
	//========================================键值
	private final String parentCataNameKey = "parentCataName";
	private final String parentCataIdKey = "parentCataId";
	private final String cataIdKey = "cataId";
	private final String cataNameKey = "cataName";
	private final String cataListKey = "cataList";
	private final String cdnStateKey = "cdnState";
	private final String pathPrefixKey = "pathPrefix";
	private final String iconKey = "icon";
	
	
	//========================================变量
	public String parentCataName;
	/**
	 * parse appends to this list and nothing here clears it, so reusing one instance accumulates
	 * categories.
	 */
	public ArrayList<SubCata> cataList = new ArrayList<SubCata>();
	
	/**
	 * The categories as home channel entries: cataId, name, icon and source of each.
	 */
	public ArrayList<StreamInfo> getRooms() {
		// Builds a fresh list on each call. The category id (kept in sort) and name go to the
		// StreamInfo constructor, the source type goes to cdnState, and the full icon path goes to
		// label.
		ArrayList<StreamInfo> rooms = new ArrayList<StreamInfo>();
		for (SubCata subCata : cataList) {
			StreamInfo stream = new StreamInfo(subCata.sort, subCata.name);
			stream.cdnState = subCata.source;
			stream.label = subCata.icon;
			rooms.add(stream);
		}
		return rooms;
	}

	@Override
	public long parse(String jsonStr) {
		Logger.info(tag, "jsonStr->" + jsonStr);
		
		long statuTag = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String statusCodeStr = json.getString("TagCode");
				if (null != statusCodeStr) {
					statuTag = Long.parseLong(statusCodeStr);
				} else {
					statuTag = -1;
				}
				if (statuTag == 0) {
					parentCataName = getString(parentCataNameKey);
					String cdnUrl = getString(pathPrefixKey);
					if(json.has(cataListKey)){
						// getJSONArray throws if cataList is not an array; the outer catch then
						// returns -1 and keeps any categories already added.
						JSONArray catas = json.getJSONArray(cataListKey);
						if(catas != null && catas.length() > 0){
							for (int i = 0; i < catas.length(); i++) {
								JSONObject tempCata = catas.getJSONObject(i);
								SubCata subCata = new SubCata();
								subCata.sort = getIntFrom(tempCata,cataIdKey);
								subCata.name = getStringFrom(tempCata,cataNameKey);
								if(tempCata.has(iconKey)) {
									// The icon path is joined to pathPrefix, e.g. prefix "/img/"
									// and icon "a.png" give "/img/a.png". An entry without an icon
									// key keeps SubCata's default icon.
									subCata.icon = cdnUrl + getStringFrom(tempCata,iconKey);
								}
								// cdnState mapping: 0 gives API and 1 gives CDN_HAVE. 2 gives
								// CDN_NEED_GET only when an own user id above 0 is
								// stored, otherwise API. Any other value gives CDN_NEED_GET.
								int cdnState = getIntFrom(tempCata,cdnStateKey);
								if (cdnState == 0) {
									subCata.source = SourceInfo.SourceType.API;
								} else if (cdnState == 1) {
									subCata.source = SourceInfo.SourceType.CDN_HAVE;
								} else if (cdnState == 2) {
									// The user id is read when parse runs, so the same response
									// can map cdnState 2 differently depending on whether an own
									// user id is stored at that moment.
									if (AppSettings.getInstance().getOwnUserId() > 0) {
										subCata.source = SourceInfo.SourceType.CDN_NEED_GET;
									} else {
										subCata.source = SourceInfo.SourceType.API;
									}
								} else {
									subCata.source = SourceInfo.SourceType.CDN_NEED_GET;
								}
								cataList.add(subCata);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			statuTag = -1;
		}

		return statuTag;
	}

}
