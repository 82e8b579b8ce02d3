/*
 * A response parser that ignores the body and always returns -1.
 */
package com.galmeto.bangim.app.common.model;

import com.galmeto.kkcommon.sns.parser.ResponseParser;

public class EmptyResult extends ResponseParser {
    @Override
    public long parse(String json) {
        return -1;
    }
}
