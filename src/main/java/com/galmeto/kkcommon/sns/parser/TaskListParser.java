/*
 * Maps a JSON array of task objects into RankItem entries for subclasses; its own parse reads
 * nothing and returns 0.
 */
package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkcommon.struct.RankItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskListParser extends ResponseParser {
    public ArrayList<RankItem> tasks;

    @Override
    public long parse(String jsonStr) {
        return 0;
    }

    protected void parseTasks(JSONArray array) {

        if(array != null && array.length() > 0) {

            try {
                // tasks is replaced on each call with a non-empty array, and stays as before,
                // possibly null, for a null or empty one.
                tasks = new ArrayList<RankItem>();

                for(int i = 0; i < array.length(); i++) {
                    JSONObject taskJson = array.getJSONObject(i);

                    if(taskJson != null){
                        // Keys land in fields with other names: status goes to level, getGoldCoin
                        // to type, versionCode to status, finishTimes to sortIndex and times to
                        // flags.
                        RankItem item = new RankItem();
                        item.id = taskJson.optLong("taskId");
                        item.level = taskJson.optInt("status");
                        item.name =  taskJson.optString("taskdesc");
                        item.imageUrl = taskJson.optString("taskReward");
                        item.type = taskJson.optInt("getGoldCoin");
                        item.status =taskJson.optInt("versionCode");
                        item.sortIndex = taskJson.optInt("finishTimes");
                        item.flags = taskJson.optInt("times");
                        tasks.add(item);
                    }
                }
            } catch(Exception e) {
                // A bad element stops the loop but keeps the tasks already added.
                e.printStackTrace();
            }
        }

    }
}
