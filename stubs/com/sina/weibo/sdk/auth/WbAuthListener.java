// Stands in for com.sina.weibo.sdk.auth.WbAuthListener (Weibo SDK 4.x, which no registry serves with this API).
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {

    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
