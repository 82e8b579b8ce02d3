package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in server's gold tasks, standing in for the gold task service of the app's server.
 * Each signed-in user starts from the data's "goldTasks": its tasks (taskId, taskdesc,
 * taskReward, getGoldCoin, versionCode, finishTimes, times and status: 0 not done, 1 done with
 * its gold to take, 2 gold taken), its check-ins by task id (checkinReward: the gold of each day,
 * signInDays: the days signed, counted from 1, checkedDays) and its goldCoin; what the user
 * claims is kept. The task list (51010301) holds userTaskList and checkIn_ID_info of each
 * check-in (with indexDay, today counted from 1), as CheckInTaskListParser reads them; the balance
 * (51030106) is goldCoin; the count (51010306) is how many tasks are not done yet. A claim
 * (51010303, taskId) of a task whose status is 1 takes its gold (a check-in's the gold of today,
 * and today counts as a signed day) and answers as the task list with the new goldCoin; a task
 * not done or already taken is refused with TASK_NOT_CLAIMABLE, which GoldTaskPresenter reads
 * by reloading the list and the balance.
 */
class GoldTaskAnswers implements AnswerGroup {
    /** The claim of a task whose gold can't be taken (not done, or taken already). */
    static final String TASK_NOT_CLAIMABLE = "5101030304";

    private final StandInServer standIn;
    /** Each user's copy of the data's "goldTasks", as claimed since, by user id. */
    private final Map<Long, JsonObject> states = new HashMap<>();

    GoldTaskAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public synchronized JsonObject answer(int funcTag, JsonObject params) {
        switch (funcTag) {
            case 51010301:
            case 51030106:
            case 51010306:
            case 51010303:
                break;
            default:
                return null;
        }
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        JsonObject state = states.computeIfAbsent(StandInServer.number(params, "userId", 0),
                userId -> standIn.data.has("goldTasks") ? standIn.data.getAsJsonObject("goldTasks").deepCopy() : new JsonObject());
        switch (funcTag) {
            case 51010301:
                return taskList(state);
            case 51030106:
                return balance(state);
            case 51010306:
                return notDoneCount(state);
            default:
                return claim(state, StandInServer.number(params, "taskId", 0));
        }
    }

    /** 51010301: the tasks and each check-in with today's index. */
    private JsonObject taskList(JsonObject state) {
        JsonObject answer = StandInServer.ok();
        answer.add("userTaskList", StandInServer.array(state, "tasks").deepCopy());
        JsonObject checkIns = checkIns(state);
        for (Map.Entry<String, JsonElement> entry : checkIns.entrySet()) {
            JsonObject checkIn = entry.getValue().getAsJsonObject().deepCopy();
            JsonObject task = task(state, Long.parseLong(entry.getKey()));
            long checkedDays = StandInServer.number(checkIn, "checkedDays", 0);
            // today is the day after the last one signed until today's gold is taken
            checkIn.addProperty("indexDay", task != null && StandInServer.number(task, "status", 0) == 2 ? checkedDays : checkedDays + 1);
            answer.add("checkIn_" + entry.getKey() + "_info", checkIn);
        }
        return answer;
    }

    /** 51030106: the gold the user has. */
    private JsonObject balance(JsonObject state) {
        JsonObject answer = StandInServer.ok();
        answer.addProperty("goldCoin", StandInServer.number(state, "goldCoin", 0));
        return answer;
    }

    /** 51010306: how many of the tasks (check-ins left out) are not done yet. */
    private JsonObject notDoneCount(JsonObject state) {
        int count = 0;
        for (JsonElement element : StandInServer.array(state, "tasks")) {
            JsonObject task = element.getAsJsonObject();
            if (!checkIns(state).has(StandInServer.string(task, "taskId", "")) && StandInServer.number(task, "status", 0) == 0) {
                count++;
            }
        }
        JsonObject answer = StandInServer.ok();
        answer.addProperty("count", count);
        return answer;
    }

    /** 51010303: takes the gold of a task done (status 1), or of today's check-in, and answers the new list and goldCoin. */
    private JsonObject claim(JsonObject state, long taskId) {
        JsonObject task = task(state, taskId);
        if (task == null) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        if (StandInServer.number(task, "status", 0) != 1) {
            return StandInServer.error(TASK_NOT_CLAIMABLE);
        }
        long gold = StandInServer.number(task, "getGoldCoin", 0);
        JsonObject checkIn = checkIns(state).getAsJsonObject(String.valueOf(taskId));
        if (checkIn != null) {
            long today = StandInServer.number(checkIn, "checkedDays", 0) + 1;
            gold = 0;
            for (JsonElement day : StandInServer.array(checkIn, "checkinReward")) {
                gold += StandInServer.number(day.getAsJsonObject(), String.valueOf(today), 0);
            }
            if (!checkIn.has("signInDays")) {
                checkIn.add("signInDays", new JsonArray());
            }
            checkIn.getAsJsonArray("signInDays").add(today);
            checkIn.addProperty("checkedDays", today);
            // the task's gold is what today gave, as the screen shows the gold of the task claimed
            task.addProperty("getGoldCoin", gold);
        }
        task.addProperty("status", 2);
        task.addProperty("finishTimes", StandInServer.number(task, "finishTimes", 0) + 1);
        state.addProperty("goldCoin", StandInServer.number(state, "goldCoin", 0) + gold);
        JsonObject answer = taskList(state);
        answer.addProperty("goldCoin", StandInServer.number(state, "goldCoin", 0));
        return answer;
    }

    private static JsonObject checkIns(JsonObject state) {
        return state.has("checkIns") ? state.getAsJsonObject("checkIns") : new JsonObject();
    }

    private static JsonObject task(JsonObject state, long taskId) {
        for (JsonElement element : StandInServer.array(state, "tasks")) {
            if (StandInServer.number(element.getAsJsonObject(), "taskId", 0) == taskId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
