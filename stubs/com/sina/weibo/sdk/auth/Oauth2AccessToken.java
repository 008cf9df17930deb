// Stands in for com.sina.weibo.sdk.auth.Oauth2AccessToken (Weibo SDK 4.x, which no registry serves with this
// API). Only the member the app reads; the stand-in SsoHandler never grants one.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

    private final String uid;

    public Oauth2AccessToken(String uid) {
        this.uid = uid;
    }

    /** The Weibo user id of the signed-in user. */
    public String getUid() {
        return uid;
    }
}
