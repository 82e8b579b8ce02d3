package com.galmeto.meshow.room.sns.req;

import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.meshow.room.sns.SnsApiUrls;

/**
 * Saves a changed nickname and gender. The result is broadcast under 10005002, the
 * same task id AccountUpdateRequest uses.
 */
public class ModifyProfileReq extends ToastHttpTask<SimpleParser> {

    private UserBean profile;

    public ModifyProfileReq(UserBean profile) {
        super();
        this.profile = profile;
    }

    @Override
    public String getUrl() {
        // getModifyUserInfoUrl reads the nickname from the account field; a city id of -1 is not
        // sent.
        UserBean bean = new UserBean();
        bean.setAccount(profile.getNickname());
        bean.setGender(profile.getGender());
        bean.setCityId(-1);
        return SnsApiUrls.getModifyUserInfoUrl(bean);
    }

    @Override
    public SimpleParser createResponse() {
        return new SimpleParser();
    }

    @Override
    public int getTaskId() {
        return 10005002;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
