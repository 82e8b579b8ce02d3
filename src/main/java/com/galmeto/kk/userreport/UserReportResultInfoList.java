/*
 * Holds one page of report records parsed from the response; @Keep keeps these classes and public
 * fields from being removed or renamed by code shrinking.
 */
package com.galmeto.kk.userreport;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class UserReportResultInfoList {

    public ArrayList<RecordListBean> recordList;

    @Keep
    public static class RecordListBean {
        public int userId;
        public String nickname;
        public String processDesc;
        public String recordstr;
    }
}
