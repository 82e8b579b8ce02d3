/*
 * Parses a song list: parse reads the "songList" array string and turns each entry into a SongInfo
 * with its id, singer, price and name. An entry is kept in the private songList only when its song
 * id is non-empty.
 */
package com.galmeto.meshow.room.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.socket.parser.BaseJsonParser;
import com.galmeto.meshow.room.struct.SongInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomSongParser extends BaseJsonParser {
	private final String songListKey = "songList";
	private ArrayList<SongInfo> songList;
	public long status;

	public RoomSongParser(JSONObject json) {
		super(json);
		songList = new ArrayList<SongInfo>(); 
	}
	public void parse() {
		status = -1;
		try {
			if (json.has(songListKey)) {
				String songListStr = json.getString(songListKey);
				// Parsing the string again accepts either a nested array or its JSON text; a
				// failure lands in the catch.
				JSONArray ja = new JSONArray(songListStr);
				if (ja.length()>0) {
					for (int i=0; i<ja.length(); i++){
						JSONObject songJo = (JSONObject)ja.get(i);
						SongInfo song = new SongInfo();
						if (songJo.has("songId")) {
							song.setSongId(songJo.getString("songId"));
						}
						if (songJo.has("singer")) {
							song.setSinger(songJo.getString("singer"));
						}
						if (songJo.has("price")) {
							song.setPrice(songJo.getLong("price"));
						}
						if (songJo.has("songName")) {
							song.setSongName(songJo.getString("songName"));
						}
						// Entries lacking songId, or with an empty one, are parsed but not kept.
						if (!TextUtils.isEmpty(song.getSongId())) {
							songList.add(song);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = -1;
		}
	}

}
