/*
 * Parses an actor detail response into one ContentInfo, read back through getDetail() after parse
 * returns. Only a TagCode of 0 fills detail, including its owner Level, its video and image AdItem
 * lists and its Topic labels; any other code, a missing TagCode or an exception yields a non-zero
 * return. The path prefixes are read first because each URL below is built by prefixing a relative
 * path: videos with mediaPathPrefix, and images and the poster with pathPrefix.
 */
package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkcommon.struct.AdItem;
import com.galmeto.kkcommon.struct.ContentInfo;
import com.galmeto.kkcommon.struct.Level;
import com.galmeto.kkcommon.struct.Topic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActorDetailParser extends ResponseParser {
    private String pathPrefix;
    private String mediaPathPrefix;
    /**
     * Stays null until a response with TagCode 0 is parsed. It is assigned before the lists are
     * read, so an exception part way through leaves a partly filled object here while parse
     * returns -1.
     */
    private ContentInfo detail;

    public ContentInfo getDetail() {
        return detail;
    }

    @Override
    public long parse(String jsonStr) {
        // -1 is also the result when TagCode is absent, so callers see the same code for a missing
        // field and for a failed parse.
        long tagCode = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String s = json.getString("TagCode");
                if (s != null) {
                    tagCode = Long.parseLong(s);
                }
            }
            if (tagCode == 0) {
                pathPrefix = getString("pathPrefix");
                mediaPathPrefix = getString("mediaPathPrefix");

                detail = new ContentInfo();
                detail.id = getLong("serverId");
                detail.parentId = getLong("actorId");
                detail.level = getInt("typeId");
                detail.title = getString("typeName");
                detail.coverUrl = getString("content");
                detail.state = getInt("state");
                detail.desc = getString("checkContent");
                detail.owner = new Level();
                // The price value goes into owner.userId and the unit into owner.version, so
                // readers of detail.owner must look in these fields to find them.
                detail.owner.userId = getLong("price");
                detail.owner.version=getInt("unit");

                // tag 存放海报地址
                detail.tag = pathPrefix + getString("posterPath_256");

                // sortOrder 存放 actorState
                detail.sortOrder = getInt("actorState");

                // count 存放 totalOrderCount
                detail.count = getInt("totalOrderCount");


                if (json.has("resVideos")) {
                    // optJSONArray gives null when resVideos is present but not an array, so the
                    // length() call then throws and parse ends with -1.
                    JSONArray jresVideos = json.optJSONArray("resVideos");
                    List<AdItem> videos = new ArrayList<>();

                    for (int i = 0; i < jresVideos.length(); i++) {
                        JSONObject jo = jresVideos.getJSONObject(i);
                        AdItem video = new AdItem();

                        video.videoUrl = mediaPathPrefix + jo.optString("videoUrl");
                        video.videoDuration = jo.optInt("videoDur");
                        video.videoFrom = jo.optInt("videoFrom");
                        video.width = jo.optInt("videoWidth");
                        video.height = jo.optInt("videoHeight");

                        video.imageUrl = mediaPathPrefix + jo.optString("imgUrl");
                        video.imageUrl400 = mediaPathPrefix + jo.optString("imgUrl_400");

                        video.checkState = jo.optInt("checkState");

                        // isVideo is true for every entry in children and false for every entry in
                        // banners.
                        video.isVideo = true;

                        videos.add(video);
                    }

                    detail.children = videos;
                }

                if (json.has("resImages")) {
                    JSONArray jresImages = json.optJSONArray("resImages");
                    List<AdItem> images = new ArrayList<>();
                    for (int i = 0; i < jresImages.length(); i++) {
                        JSONObject jo = jresImages.getJSONObject(i);
                        AdItem image = new AdItem();

                        image.imageUrl = pathPrefix + jo.optString("imgUrl");
                        image.imageUrl1280 = pathPrefix + jo.optString("imgUrl_1280");
                        image.imageUrl720 = pathPrefix + jo.optString("imgUrl_720");
                        image.imageUrl640 = pathPrefix + jo.optString("imgUrl_640");

                        image.checkState = jo.optInt("checkState");

                        image.isVideo = false;
                        images.add(image);
                    }
                    detail.banners = images;
                }
                if (json.has("labels")) {
                    JSONArray tags = json.optJSONArray("labels");
                    List<Topic> topics = new ArrayList<>();
                    // Each label yields one Topic. optInt and optString give 0 and an empty string
                    // for a missing id or name, so a label object without those keys still adds an
                    // entry.
                    for (int i = 0; i < tags.length(); i++) {
                        JSONObject tag = tags.getJSONObject(i);
                        Topic topic = new Topic();
                        topic.id = tag.optInt("id");
                        topic.name = tag.optString("name");
                        topics.add(topic);
                    }
                    detail.topics = topics;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            tagCode = -1;
        }
        return tagCode;
    }
}
