package com.galmeto.stubserver;

import com.google.gson.JsonObject;

/**
 * One job group's answers of the stand-in server, in a class of its own beside StandInServer,
 * which hands it each FuncTag that its own switch does not answer.
 */
interface AnswerGroup {
    /** The answer to the request, or null when this group does not answer funcTag. */
    JsonObject answer(int funcTag, JsonObject params);
}
