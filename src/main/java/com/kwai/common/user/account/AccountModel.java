/*
 * Plain mutable bean carrying a login result to the game. Every field starts null or false until a
 * setter assigns it.
 */
package com.kwai.common.user.account;

/**
 * What the game gets for a login: the SDK user id (game id), its token and signature, whether
 * the account is new, and an optional extension.
 */
public class AccountModel {

    private String sdkUserId;
    private String sdkToken;
    private String sdkTokenSign;
    /**
     * Defaults to false, so an account reads as existing unless setNewUser(true) is called.
     */
    private boolean newUser;
    private String extension;

    public String getSdkUserId() {
        return sdkUserId;
    }

    public void setSdkUserId(String sdkUserId) {
        this.sdkUserId = sdkUserId;
    }

    public String getSdkToken() {
        return sdkToken;
    }

    public void setSdkToken(String sdkToken) {
        this.sdkToken = sdkToken;
    }

    public String getSdkTokenSign() {
        return sdkTokenSign;
    }

    public void setSdkTokenSign(String sdkTokenSign) {
        this.sdkTokenSign = sdkTokenSign;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        // Prints only the user id and the new-user flag. The token, its signature and the
        // extension stay out of any log that prints this object.
        return "AccountModel{sdkUserId=" + sdkUserId + ", newUser=" + newUser + "}";
    }
}
