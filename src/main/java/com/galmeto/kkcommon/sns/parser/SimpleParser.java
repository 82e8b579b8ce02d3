/*
 * Parser that only extracts the TagCode. It calls onPreParse before and onResult after, so
 * subclasses can read the body and react to the code; a missing TagCode or bad JSON gives -1.
 */
package com.galmeto.kkcommon.sns.parser;

public class SimpleParser extends ResponseParser {
    @Override
    public long parse(String jsonString) {
        onPreParse(jsonString);

        long code = parseTagCode(jsonString);

        onResult(code);

        return code;
    }

    protected void onResult(long code) {
    }

    protected void onPreParse(String jsonString) {
    }
}
