/*
 * Parses a room announcement. parsePosts takes the message type from the top-level "type" key. It
 * then turns each object in the "contents" array into a PostContent with its text, type, color and
 * mobile link, and appends it to the list getPostList returns.
 */
package com.galmeto.meshow.room.sns.parser;

import com.galmeto.kkcommon.sns.socket.parser.BaseJsonParser;
import com.galmeto.meshow.room.chat.PostContent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomPostParser extends BaseJsonParser {
	private final String logTag = "RoomPostParser";
	private ArrayList<PostContent> postList;
	/** 消息类型 */
	private int type;
	private final String typeKey = "type";
	/** 布告内容集合 */
	private final String contentsKey = "contents";
	private final String contentKey = "content";
	private final String colorKey = "color";
	private final String mobileUrlKey = "mobileUrl";
	public RoomPostParser(JSONObject json) {
		super(json);
		postList = new ArrayList<PostContent>();
	}

	public void parsePosts() {
		// The message-level type is read before the try, so it is set even when the contents array
		// fails to parse.
		type = getInt(typeKey);
		try {
			JSONArray contents = new JSONArray(getString(contentsKey));
			if(contents != null){
				// 开始去数据
				for (int i = 0; i < contents.length(); i++) {
					JSONObject content = contents.getJSONObject(i);

					if (content == null) {
						break;
					}
					PostContent postContent = new PostContent();
					if(content.has(contentKey)){
						postContent.setContent(content.getString(contentKey));
					}
					// Each entry's own "type" key goes into its PostContent and is separate from
					// the message-level type read above.
					if(content.has(typeKey)){
						postContent.setType(content.getInt(typeKey));
					}
					if(content.has(colorKey)){
						postContent.setColor(content.getString(colorKey));
					}
					if(content.has(mobileUrlKey)) {
						postContent.setMobileUrl(content.getString(mobileUrlKey));
					}
					postList.add(postContent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public ArrayList<PostContent> getPostList() {
		return postList;
	}
	public int getType() {
		return type;
	}

}
