/*
 * Holds the login response fields as strings, each null until set.
 */
package com.dalvivia.dalvivia.data;

//登录时网络接收到的数据
public class LoginData {
    public String userToken = null;
    public String expiresIn = null;
    public String errorCode = null;
    public String errorMsg = null;
}
