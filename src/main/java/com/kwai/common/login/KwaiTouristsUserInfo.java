/*
 * Plain holder with getters, setters and no checks; both fields stay null until set.
 */
package com.kwai.common.login;

/**
 * The generated account (user name and password) a visitor gets with a tourist login.
 */
public class KwaiTouristsUserInfo {
    private String user;
    private String password;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
