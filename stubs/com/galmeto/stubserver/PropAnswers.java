package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in server's answers about a user's props, as the name card and the props list read
 * them: the props and cars the data's "profiles" entry gives the user (10005019, the car in use
 * being "carInUse"), the ID tickets of the signed-in user (10005037) and the user's lucky ids
 * (10005052, "virtualIds"). A user the data doesn't know gets UNKNOWN_USER.
 */
class PropAnswers implements AnswerGroup {
    private final StandInServer standIn;

    PropAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        switch (funcTag) {
            case 10005019:
            case 10005037:
            case 10005052:
                break;
            default:
                return null;
        }
        long userId = StandInServer.number(params, "userId", 0);
        if (standIn.profiles.profile(userId) == null) {
            return StandInServer.error(StandInServer.UNKNOWN_USER);
        }
        JsonObject entry = standIn.profiles.entry(userId);
        if (entry == null) {
            entry = new JsonObject();
        }
        switch (funcTag) {
            case 10005019:
                return assets(entry);
            case 10005037:
                return tickets(params, entry);
            default:
                return virtualIds(entry);
        }
    }

    /** 10005019: props.userPropList and cars.CarList (ucId the car in use), as UserAssetInfo reads them. */
    private JsonObject assets(JsonObject entry) {
        JsonObject props = StandInServer.ok();
        props.add("userPropList", pictures(StandInServer.array(entry, "props"), "propFileName"));
        JsonObject cars = StandInServer.ok();
        cars.addProperty("ucId", StandInServer.number(entry, "carInUse", 0));
        cars.add("CarList", pictures(StandInServer.array(entry, "cars"), "photo"));
        JsonObject answer = StandInServer.ok();
        answer.addProperty("pathPrefix", standIn.getAddress() + "/pic");
        answer.add("props", props);
        answer.add("cars", cars);
        return answer;
    }

    /** The items with their picture (a path of the data file) as an address of this server. */
    private JsonArray pictures(JsonArray items, String key) {
        JsonArray list = new JsonArray();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            if (StandInServer.string(item, key, "").startsWith("/")) {
                item.addProperty(key, standIn.getAddress() + "/pic" + StandInServer.string(item, key, ""));
            }
            list.add(item);
        }
        return list;
    }

    /** 10005037: the signed-in user's lucky, gold and silver ID tickets from the data's "idTickets". */
    private JsonObject tickets(JsonObject params, JsonObject entry) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        JsonObject tickets = entry.has("idTickets") ? entry.getAsJsonObject("idTickets") : new JsonObject();
        JsonObject answer = StandInServer.ok();
        for (String key : new String[] {"luckyTicketCount", "goldTicketCount", "silverTicketCount"}) {
            answer.addProperty(key, StandInServer.number(tickets, key, 0));
        }
        return answer;
    }

    /** 10005052: the user's lucky ids ("virtualIds"), as UserVirtualIds reads them (idList). */
    private JsonObject virtualIds(JsonObject entry) {
        JsonObject answer = StandInServer.ok();
        answer.add("idList", StandInServer.array(entry, "virtualIds").deepCopy());
        return answer;
    }
}
