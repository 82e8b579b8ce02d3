/*
 * Routes every account write through apply, which dispatches on the action code, reads current
 * user details from AppSettings and stores rows through AccountDbHelper. The public update, save,
 * history, phone and relogin methods differ only in whether they pass a name or a user id. None
 * checks the action against its own name, so any of them can perform any action. Readers load all
 * rows and filter them into AdSlotIds, with phone logins told apart by loginType -4 or -5. A
 * timestamp per user id is kept in ConfigMap.
 */
package com.galmeto.kk.account;

import android.text.TextUtils;

import com.galmeto.kk.struct.AdSlotIds;
import com.galmeto.kkcommon.db.ConfigMap;
import com.galmeto.kkcommon.login.LoginManager;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved logins of this device (the "account" table of AccountDbHelper) for the login screens.
 * Every write takes an action code as its last argument:
 * 1 delete, 2 save, 3 update the stored password, 4 log in again with the stored one,
 * 5 refresh name and sex of the current user.
 * A saved login is handed out as AdSlotIds: primaryId is the account name (or the phone number
 * for the phone history), secondaryId the user id, tertiaryId the stored password token.
 */
public class AccountManager {

    private static final String TAG = AccountManager.class.getSimpleName();

    private static final String firstCheckTimeKey = "AccountManager.firstCheckTime";

    private static final int ACTION_DELETE = 1;
    private static final int ACTION_SAVE = 2;
    private static final int ACTION_PASSWORD = 3;
    private static final int ACTION_RELOGIN = 4;
    private static final int ACTION_REFRESH = 5;

    /**
     * Created lazily by the synchronized getInstance, so all callers share the single
     * AccountDbHelper.
     */
    private static AccountManager instance;

    private final AccountDbHelper dbHelper;

    private AccountManager() {
        dbHelper = new AccountDbHelper();
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * @param account   账号名；为空时使用当前用户
     * @param upInfo    密文密码
     * @param loginType 登陆平台类型
     * @param action    1删除 2保存 3改密码 4重新登陆 5刷新资料
     */
    public void updateAccount(String account, String upInfo, int loginType, int action) {
        // The user id is passed as 0, so apply relies on the account name, or on the current user
        // id for actions 3 and 5.
        apply(account, 0, upInfo, loginType, action);
    }

    public void updateAccount(long userId, String upInfo, int loginType, int action) {
        // With a null account, action 1 deletes only when this id is positive, and action 4 falls
        // back to the stored account name.
        apply(null, userId, upInfo, loginType, action);
    }

    /**
     * Same call as the id form of updateAccount: the action argument, not the method name, decides
     * what happens.
     */
    public void updatePassword(long userId, String upInfo, int loginType, int action) {
        apply(null, userId, upInfo, loginType, action);
    }

    public void saveAccount(String account, String upInfo, int loginType, int action) {
        apply(account, 0, upInfo, loginType, action);
    }

    /** 手机号登陆记录 */
    public void updateHistory(String phone, String upInfo, int loginType, int action) {
        apply(phone, 0, upInfo, loginType, action);
    }

    /** 手机号快速注册后保存手机号与密码 */
    public void loginWithPhone(String phone, String upInfo, int loginType, int action) {
        apply(phone, 0, upInfo, loginType, action);
    }

    public void relogin(String account, String upInfo, int loginType, int action) {
        apply(account, 0, upInfo, loginType, action);
    }

    private void apply(String account, long userId, String upInfo, int loginType, int action) {
        Logger.debug(TAG, "account action " + action + " type " + loginType);
        switch (action) {
            case ACTION_DELETE:
                delete(account, userId);
                break;
            case ACTION_SAVE:
                save(account, upInfo, loginType);
                break;
            case ACTION_PASSWORD:
                // An id of 0 means the current user; for example updatePassword(0, token, type, 3)
                // rewrites the token of the AppSettings user id.
                updateStoredPassword(userId != 0 ? userId : AppSettings.getInstance().getUserId(), upInfo);
                break;
            case ACTION_RELOGIN:
                // With no account given, the current account name from AppSettings is used, and it
                // may itself be null.
                if (account == null) {
                    account = AppSettings.getInstance().getAccountName();
                }
                LoginManager.getInstance().loginWithCredentials(account, null, upInfo, loginType);
                break;
            case ACTION_REFRESH:
                long id = userId != 0 ? userId : AppSettings.getInstance().getUserId();
                // Only a positive id refreshes a row; with no signed-in user nothing is written.
                if (id > 0) {
                    dbHelper.updateUserNameAndSex(id, AppSettings.getInstance().getNickname(),
                            AppSettings.getInstance().getSex());
                }
                break;
            default:
                break;
        }
    }

    private boolean isPhoneLogin(int loginType) {
        // Only these two type codes count as phone logins. They decide which field holds the
        // account string in save and which rows getHistory returns.
        return loginType == -4 || loginType == -5;
    }

    private void save(String account, String upInfo, int loginType) {
        // The row takes the current user id from AppSettings, not from the account argument, so
        // without a positive id nothing is saved.
        long userId = AppSettings.getInstance().getUserId();
        if (userId <= 0) {
            return;
        }
        AccountDbHelper.AccountInfo info = new AccountDbHelper.AccountInfo();
        info.userId = userId;
        info.loginType = loginType;
        info.upValue = upInfo;
        info.sex = AppSettings.getInstance().getSex();
        info.avatar = AppSettings.getInstance().getPortrait();
        // For phone logins the account string is the phone number and the name comes from the
        // nickname. Otherwise the account string is the name and the phone comes from AppSettings.
        if (isPhoneLogin(loginType)) {
            info.phoneNum = account;
            info.userName = AppSettings.getInstance().getNickname();
        } else {
            info.userName = account;
            info.phoneNum = AppSettings.getInstance().getPhoneNum();
        }
        dbHelper.saveAccount(info);
    }

    private void delete(String account, long userId) {
        // A positive id deletes that user directly and ignores the account string.
        if (userId > 0) {
            dbHelper.deleteByUserId(userId);
            return;
        }
        if (TextUtils.isEmpty(account)) {
            return;
        }
        ArrayList<AccountDbHelper.AccountInfo> list = dbHelper.loadAccounts();
        if (list == null) {
            return;
        }
        for (AccountDbHelper.AccountInfo info : list) {
            // Names match without regard to case but phone numbers match exactly, and every
            // matching row is removed; for example "Bob" deletes rows named "bob" or "BOB".
            if (account.equalsIgnoreCase(info.userName) || account.equals(info.phoneNum)) {
                dbHelper.deleteByUserId(info.userId);
            }
        }
    }

    private void updateStoredPassword(long userId, String upInfo) {
        ArrayList<AccountDbHelper.AccountInfo> list = dbHelper.loadAccounts();
        if (list == null) {
            return;
        }
        // Only the first row with a matching user id is rewritten; a user with no saved row gets
        // none.
        for (AccountDbHelper.AccountInfo info : list) {
            if (info.userId == userId) {
                info.upValue = upInfo;
                dbHelper.saveAccount(info);
                return;
            }
        }
    }

    /**
     * Saved logins of one login type, newest first.
     */
    public ArrayList<AdSlotIds> getAccounts(int loginType) {
        ArrayList<AdSlotIds> result = new ArrayList<AdSlotIds>();
        ArrayList<AccountDbHelper.AccountInfo> list = dbHelper.loadAccounts();
        if (list == null) {
            return result;
        }
        for (AccountDbHelper.AccountInfo info : list) {
            // Rows of other types and rows without a name are skipped, and the order follows
            // loadAccounts.
            if (info.loginType == loginType && !TextUtils.isEmpty(info.userName)) {
                result.add(toSlot(info.userName, info));
            }
        }
        return result;
    }

    /**
     * Phone numbers of the saved phone logins (loginType -4 or -5), newest first.
     */
    public List<AdSlotIds> getHistory(int loginType) {
        ArrayList<AdSlotIds> result = new ArrayList<AdSlotIds>();
        ArrayList<AccountDbHelper.AccountInfo> list = dbHelper.loadAccounts();
        // A loginType that is not a phone type yields an empty list. Otherwise the argument only
        // allows the call, since rows of both phone types are returned: asking for -4 also returns
        // -5 rows.
        if (list == null || !isPhoneLogin(loginType)) {
            return result;
        }
        for (AccountDbHelper.AccountInfo info : list) {
            if (isPhoneLogin(info.loginType) && !TextUtils.isEmpty(info.phoneNum)) {
                result.add(toSlot(info.phoneNum, info));
            }
        }
        return result;
    }

    private AdSlotIds toSlot(String id, AccountDbHelper.AccountInfo info) {
        AdSlotIds slot = new AdSlotIds();
        slot.primaryId = id;
        // The user id is carried as its decimal string, so 12345 becomes "12345".
        slot.secondaryId = String.valueOf(info.userId);
        slot.tertiaryId = info.upValue;
        return slot;
    }

    /**
     * Time of the last bind-phone prompt: 0 never prompts, -1 is not yet recorded.
     */
    public long getFirstCheckTime() {
        // The key ends with the current user id, so each user has an entry of their own; for
        // example user 42 reads "AccountManager.firstCheckTime42".
        String value = ConfigMap.getInstance().getValue(firstCheckTimeKey + AppSettings.getInstance().getUserId());
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void updateFirstCheckTime() {
        // Overwrites the current user's entry with the present time in milliseconds, which
        // getFirstCheckTime then parses back.
        ConfigMap.getInstance().putValue(firstCheckTimeKey + AppSettings.getInstance().getUserId(),
                String.valueOf(System.currentTimeMillis()));
    }
}
