package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in server's answers for the home feed's links and search: a room link's room by its
 * user id (10005042), the rooms a search word finds (10002008), the cities that have rooms
 * (10002036) and a picked city's rooms (cityRooms, which StandInServer's 20010302 asks first): the
 * data's "cities" (id, name) hold the rooms whose "city" is their name. The programs of a type
 * (55000003) and a program's episodes (50002004), from the data's "episodeActs"; the new user
 * guide's categories (51090305), from the data's "newUserGuide".
 */
class HomeFeedAnswers implements AnswerGroup {
    private final StandInServer standIn;

    HomeFeedAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        switch (funcTag) {
            case 10005042:
                return userLive(params);
            case 10002008:
                return search(params);
            case 10002036:
                return cities();
            case 51090305:
                return guide();
            case 55000003:
                return acts(params);
            case 50002004:
                return episodes(params);
            default:
                return null;
        }
    }

    /** 10005042: the live state of the data's room whose actor is userId (liveType, screenType, roomSource), as UserLiveParser reads it. */
    private JsonObject userLive(JsonObject params) {
        JsonObject room = standIn.actor(StandInServer.number(params, "userId", 0));
        if (room == null) {
            return StandInServer.error(StandInServer.UNKNOWN_USER);
        }
        JsonObject answer = StandInServer.ok();
        answer.addProperty("liveType", StandInServer.number(room, "liveType", 0));
        answer.addProperty("screenType", StandInServer.number(room, "screenType", 1));
        answer.addProperty("roomSource", StandInServer.number(room, "roomSource", 0));
        return answer;
    }

    /**
     * 10002008: page pageNum (from 1) of pageCount rooms whose name holds fuzzyString or whose
     * room or user id is it, in the RoomListParser shape; no word gets BAD_PARAMETER.
     */
    private JsonObject search(JsonObject params) {
        String word = StandInServer.string(params, "fuzzyString", "").trim();
        if (word.isEmpty()) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        JsonArray matching = new JsonArray();
        for (JsonElement element : StandInServer.array(standIn.data, "rooms")) {
            JsonObject room = element.getAsJsonObject();
            if (StandInServer.string(room, "nickname", "").contains(word)
                    || word.equals(StandInServer.string(room, "roomId", "")) || word.equals(StandInServer.string(room, "userId", ""))) {
                matching.add(room);
            }
        }
        int count = (int) StandInServer.number(params, "pageCount", 20);
        return page(matching, (int) Math.max(0, StandInServer.number(params, "pageNum", 1) - 1) * count, count);
    }

    /** The rooms from start, at most count, in the RoomListParser shape (each without its "channels"). */
    JsonObject page(JsonArray rooms, int start, int count) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, start); i < rooms.size() && page.size() < count; i++) {
            JsonObject node = rooms.get(i).getAsJsonObject().deepCopy();
            node.remove("channels");
            page.add(node);
        }
        JsonObject answer = StandInServer.ok();
        answer.addProperty("pathPrefix", standIn.getAddress() + "/pic");
        answer.addProperty("roomTotal", rooms.size());
        answer.addProperty("recordCount", rooms.size());
        answer.addProperty("pageTotal", count <= 0 ? 0 : (rooms.size() + count - 1) / count);
        answer.addProperty("count", page.size());
        answer.add("roomList", page);
        return answer;
    }

    /**
     * 10002036: the data's cities that have rooms, each with totalCount its rooms and newCount
     * those live now, as AreaListResponse reads them ("cityList").
     */
    private JsonObject cities() {
        JsonArray list = new JsonArray();
        for (JsonElement element : StandInServer.array(standIn.data, "cities")) {
            JsonObject city = element.getAsJsonObject();
            JsonArray rooms = roomsOf(StandInServer.string(city, "name", ""));
            if (rooms.size() > 0) {
                int live = 0;
                for (JsonElement room : rooms) {
                    if (StandInServer.number(room.getAsJsonObject(), "liveType", 0) > 0) {
                        live++;
                    }
                }
                JsonObject item = new JsonObject();
                item.addProperty("id", StandInServer.number(city, "id", 0));
                item.addProperty("name", StandInServer.string(city, "name", ""));
                item.addProperty("totalCount", rooms.size());
                item.addProperty("newCount", live);
                list.add(item);
            }
        }
        JsonObject answer = StandInServer.ok();
        answer.add("cityList", list);
        return answer;
    }

    /** 20010302 for a cataId that is one of the data's cities: its rooms start.., at most offset; null for any other cataId. */
    JsonObject cityRooms(JsonObject params) {
        long cityId = StandInServer.number(params, "cataId", 0);
        for (JsonElement element : StandInServer.array(standIn.data, "cities")) {
            JsonObject city = element.getAsJsonObject();
            if (StandInServer.number(city, "id", 0) == cityId) {
                return page(roomsOf(StandInServer.string(city, "name", "")),
                        (int) StandInServer.number(params, "start", 0), (int) StandInServer.number(params, "offset", 20));
            }
        }
        return null;
    }

    /** The data's rooms whose city is name. */
    private JsonArray roomsOf(String name) {
        JsonArray rooms = new JsonArray();
        for (JsonElement element : StandInServer.array(standIn.data, "rooms")) {
            if (name.equals(StandInServer.string(element.getAsJsonObject(), "city", null))) {
                rooms.add(element);
            }
        }
        return rooms;
    }

    /**
     * 55000003: the data's programs of the type, from start, at most offset (actId, actTitle,
     * poster), and count all of them, as EpisodeSortParser reads them ("previewActList").
     */
    private JsonObject acts(JsonObject params) {
        long type = StandInServer.number(params, "type", 0);
        JsonArray acts = new JsonArray();
        for (JsonElement element : StandInServer.array(standIn.data, "episodeActs")) {
            if (StandInServer.number(element.getAsJsonObject(), "type", 0) == type) {
                acts.add(element);
            }
        }
        int count = (int) StandInServer.number(params, "offset", 20);
        JsonArray list = new JsonArray();
        for (int i = (int) Math.max(0, StandInServer.number(params, "start", 0)); i < acts.size() && list.size() < count; i++) {
            JsonObject act = acts.get(i).getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("actId", StandInServer.number(act, "actId", 0));
            item.addProperty("actTitle", StandInServer.string(act, "actTitle", ""));
            item.addProperty("poster", standIn.getAddress() + "/pic" + StandInServer.string(act, "poster", ""));
            list.add(item);
        }
        JsonObject answer = StandInServer.ok();
        answer.addProperty("count", acts.size());
        answer.add("previewActList", list);
        return answer;
    }

    /**
     * 50002004: page pageIndex (from 1) of countPerPage episodes of the data's program actId, and
     * count all of them, as EpisodeInfoParser reads them ("episodeList"); a program that isn't in
     * the data gets BAD_PARAMETER.
     */
    private JsonObject episodes(JsonObject params) {
        for (JsonElement element : StandInServer.array(standIn.data, "episodeActs")) {
            JsonObject act = element.getAsJsonObject();
            if (StandInServer.number(act, "actId", 0) == StandInServer.number(params, "actId", -1)) {
                JsonArray episodes = StandInServer.array(act, "episodes");
                int count = (int) StandInServer.number(params, "countPerPage", 20);
                JsonArray list = new JsonArray();
                for (int i = (int) Math.max(0, StandInServer.number(params, "pageIndex", 1) - 1) * count; i < episodes.size() && list.size() < count; i++) {
                    JsonObject episode = episodes.get(i).getAsJsonObject().deepCopy();
                    episode.addProperty("poster", standIn.getAddress() + "/pic" + StandInServer.string(episode, "poster", ""));
                    list.add(episode);
                }
                JsonObject answer = StandInServer.ok();
                answer.addProperty("count", episodes.size());
                answer.add("episodeList", list);
                return answer;
            }
        }
        return StandInServer.error(StandInServer.BAD_PARAMETER);
    }

    /** 51090305: the new user guide's categories (cataId, type, title, desc, posterPath), as GetNewUserGuideReq's CataListInfo reads them. */
    private JsonObject guide() {
        JsonArray list = new JsonArray();
        for (JsonElement element : StandInServer.array(standIn.data, "newUserGuide")) {
            JsonObject cata = element.getAsJsonObject().deepCopy();
            cata.addProperty("posterPath", standIn.getAddress() + "/pic" + StandInServer.string(cata, "posterPath", ""));
            list.add(cata);
        }
        JsonObject answer = StandInServer.ok();
        answer.add("cataList", list);
        return answer;
    }
}
