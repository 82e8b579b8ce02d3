package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The stand-in server's user reports, standing in for the report service of the app's server: a
 * signed-in user's report (51090101) of a user the data has (an account or a room's actor), with
 * a report type of the four the report screen offers and the reason when one was written, is
 * kept; and the reports kept are listed (20000009, start/offset), newest first, as
 * UserReportResultInfoList reads them: the reported user, the data's "reportProcessDesc" as the
 * outcome, and the report's time.
 */
class UserReportAnswers implements AnswerGroup {
    /** The report types the report screen offers (UserReport's levels 1 to 4). */
    static final int REPORT_TYPES = 4;

    private final StandInServer standIn;
    /** The reports kept, oldest first: userId, nickname, toUserId, toNickname, reportTag, reportType, reason, time. */
    private final List<JsonObject> reports = new ArrayList<>();

    UserReportAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public synchronized JsonObject answer(int funcTag, JsonObject params) {
        switch (funcTag) {
            case 51090101:
                return report(params);
            case 20000009:
                return reportList(params);
            default:
                return null;
        }
    }

    /** 51090101: keeps the report of a signed-in user on a user the data has; SimpleParser reads the TagCode. */
    private JsonObject report(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        long toUserId = StandInServer.number(params, "toUserId", 0);
        if (standIn.profiles.profile(toUserId) == null) {
            return StandInServer.error(StandInServer.UNKNOWN_USER);
        }
        long reportType = StandInServer.number(params, "reportType", 0);
        if (reportType < 1 || reportType > REPORT_TYPES) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        JsonObject report = new JsonObject();
        report.addProperty("userId", StandInServer.number(params, "userId", 0));
        report.addProperty("nickname", StandInServer.string(params, "nickname", ""));
        report.addProperty("toUserId", toUserId);
        report.addProperty("toNickname", StandInServer.string(params, "toNickname", ""));
        report.addProperty("reportTag", StandInServer.number(params, "reportTag", 0));
        report.addProperty("reportType", reportType);
        if (params.has("reason")) {
            report.addProperty("reason", StandInServer.string(params, "reason", ""));
        }
        report.addProperty("time", System.currentTimeMillis());
        reports.add(report);
        return StandInServer.ok();
    }

    /** 20000009: offset reports kept from start, newest first, as recordList[userId, nickname, processDesc, recordstr]. */
    private JsonObject reportList(JsonObject params) {
        int start = (int) Math.max(0, StandInServer.number(params, "start", 0));
        int offset = (int) Math.max(0, StandInServer.number(params, "offset", 10));
        JsonArray recordList = new JsonArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (int i = reports.size() - 1 - start; i >= 0 && recordList.size() < offset; i--) {
            JsonObject report = reports.get(i);
            JsonObject record = new JsonObject();
            record.addProperty("userId", StandInServer.number(report, "toUserId", 0));
            record.addProperty("nickname", StandInServer.string(report, "toNickname", ""));
            record.addProperty("processDesc", StandInServer.string(standIn.data, "reportProcessDesc", ""));
            record.addProperty("recordstr", format.format(new Date(StandInServer.number(report, "time", 0))));
            recordList.add(record);
        }
        JsonObject answer = StandInServer.ok();
        answer.add("recordList", recordList);
        return answer;
    }
}
