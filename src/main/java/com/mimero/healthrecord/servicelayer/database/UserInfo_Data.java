/*
 * Turns a user-info JSON string into a UserInfo object with Gson and returns whatever Gson
 * produces; nothing is read from or written to the database here.
 */
package com.mimero.healthrecord.servicelayer.database;

import com.google.gson.Gson;
import com.mimero.healthrecord.model.UserInfo;

/**
 * 用户信息数据处理
 */
public class UserInfo_Data {
    private static UserInfo_Data userInfo_data = null;

    private UserInfo_Data() {
    }

    public static UserInfo_Data getInstance() {
        if (userInfo_data == null) {
            userInfo_data = new UserInfo_Data();
        }
        return userInfo_data;
    }

    /**
     * 获取用户信息数据
     */
    public UserInfo getUserInfo_data(String userInfo) {
        Gson gson = new Gson();
        return gson.fromJson(userInfo, UserInfo.class);
    }
}
