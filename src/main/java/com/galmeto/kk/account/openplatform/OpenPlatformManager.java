/*
 * Keeps one shared instance that forwards saved third-party account operations to an
 * AccountDbHelper, which the private constructor creates once. getInstance creates the instance
 * lazily through the nested factory. Every other method hands its call straight to that store,
 * with no checks or caching.
 */
package com.galmeto.kk.account.openplatform;

import com.galmeto.kk.account.AccountDbHelper;
import com.galmeto.kk.account.AccountDbHelper.AccountInfo;

import java.util.ArrayList;

public class OpenPlatformManager {

	static OpenPlatformManager instance;
    AccountDbHelper accountStore;
    private OpenPlatformManager() {
		accountStore = new AccountDbHelper();
    }
    /**
     * 删除保存的第三方账号
     */
    public void removeAccount(long userID){
		accountStore.deleteByUserId(userID);
    }
    /**
     * 更新第三方账号的用户名和性别
     */
    public void addAccount(long userID,String userName,int sex){
		accountStore.updateUserNameAndSex(userID,userName,sex);
    }
	/**
	 * Creates the instance on the first call only; later calls return the same object and the same
	 * store.
	 */
	public static OpenPlatformManager getInstance(){
		if(instance == null){
            instance = OpenPlatformManagerFactory.createInstance();
		}
		return instance;
	}
    public void setAccount(AccountInfo info){
        accountStore.saveAccount(info);
    }
    /**
     * 获取保存的第三方账号
     */
    public ArrayList<AccountInfo> getAccounts(){
		return accountStore.loadAccounts();
    }
	
    static class OpenPlatformManagerFactory{
    	static OpenPlatformManager createInstance(){
    		return new OpenPlatformManager();
    	}
    }
}
