package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's answers for the account guard: the devices that signed in to the signed-in
 * user's account (50001029: the data's "devices" of the user and the device of each account login
 * since), a device taken off that list (50001028, deviceUId), and the guard switched on (state 0)
 * or off (state 1) and kept per user (10006066).
 */
class GuardAnswers implements AnswerGroup {
    private final StandInServer standIn;
    /** The deviceUId of each account login, in the order signed in, by user id. */
    private final Map<Long, Set<String>> loginDevices = new HashMap<>();
    /** The devices taken off each user's list, by user id. */
    private final Map<Long, Set<String>> removedDevices = new HashMap<>();
    /** The guard state each user switched to (0 on, 1 off), by user id. */
    private final Map<Long, Integer> guardStates = new HashMap<>();

    GuardAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        if (funcTag != 50001029 && funcTag != 50001028 && funcTag != 10006066) {
            return null;
        }
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        long userId = StandInServer.number(params, "userId", 0);
        if (funcTag == 50001029) {
            JsonObject answer = StandInServer.ok();
            answer.add("deviceList", devices(userId));
            return answer;
        }
        if (funcTag == 50001028) {
            removedDevices.computeIfAbsent(userId, id -> new HashSet<>()).add(StandInServer.string(params, "deviceUId", ""));
            return StandInServer.ok();
        }
        long state = StandInServer.number(params, "state", -1);
        if (state != 0 && state != 1) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        guardStates.put(userId, (int) state);
        return StandInServer.ok();
    }

    /** An account login of userId from deviceUId (the login's parameter), for the device list. */
    void signedIn(long userId, JsonObject loginParams) {
        String device = StandInServer.string(loginParams, "deviceUId", null);
        if (device != null) {
            loginDevices.computeIfAbsent(userId, id -> new LinkedHashSet<>()).add(device);
        }
    }

    /** The devices of userId not taken off, as DeviceListParser reads them (deviceUId, deviceName, deviceModel). */
    private JsonArray devices(long userId) {
        Set<String> removed = removedDevices.getOrDefault(userId, new HashSet<>());
        Set<String> listed = new HashSet<>();
        JsonArray list = new JsonArray();
        for (JsonElement element : StandInServer.array(standIn.data, "devices")) {
            JsonObject device = element.getAsJsonObject();
            String uid = StandInServer.string(device, "deviceUId", "");
            if (StandInServer.number(device, "userId", 0) == userId && !removed.contains(uid) && listed.add(uid)) {
                JsonObject item = device.deepCopy();
                item.remove("userId");
                list.add(item);
            }
        }
        // this device's name and model are those its device info (10007003) gave
        JsonObject info = standIn.devices.getOrDefault(userId, new JsonObject());
        for (String uid : loginDevices.getOrDefault(userId, new LinkedHashSet<>())) {
            if (!removed.contains(uid) && listed.add(uid)) {
                JsonObject item = new JsonObject();
                item.addProperty("deviceUId", uid);
                item.addProperty("deviceName", StandInServer.string(info, "brand", ""));
                item.addProperty("deviceModel", StandInServer.string(info, "model", ""));
                list.add(item);
            }
        }
        return list;
    }
}
