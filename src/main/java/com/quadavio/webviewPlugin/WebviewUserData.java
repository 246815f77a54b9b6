/*
 * Holds process-wide user data for the webview. init parses a token and a player info string from
 * a JSON config, and the local server port is set separately.
 */
package com.quadavio.webviewPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebviewContainer data
 * 存储用户注册、登录所需的sdk数据
 */
public class WebviewUserData {

    private static WebviewUserData s_instance = new WebviewUserData();

    public synchronized static WebviewUserData getInstance() {
        return s_instance;
    }

    private int portNum; // 本地博士服务器端口号
    private UserConfig userConfig;

    protected static class UserConfig {
        String token;
        String playerInfo;
    }

    /**
     * Both fields start empty, so a missing or bad key leaves them blank. Because token is read
     * first, a missing playerInfo key still keeps the token that was parsed.
     */
    protected void init(String jsonConfig) {
        userConfig = new UserConfig();
        userConfig.token = "";
        userConfig.playerInfo = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonConfig);
            userConfig.token = jsonObject.getString("token");
            userConfig.playerInfo = jsonObject.getString("playerInfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public UserConfig getUserConfig() {
        return userConfig;
    }


    public int getPortNum() {
        return portNum;
    }

    public void setPortNum(int portNum) {
        this.portNum = portNum;
    }
}
