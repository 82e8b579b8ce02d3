/*
 * Receives a parsed response; RequestDispatcher catches and logs anything thrown.
 */
package com.galmeto.kkcommon.sns.httpnew;

import com.galmeto.kkcommon.sns.parser.ResponseParser;

public interface ResultCallback<T extends ResponseParser> {
    void onResult(T response) throws Exception;
}
