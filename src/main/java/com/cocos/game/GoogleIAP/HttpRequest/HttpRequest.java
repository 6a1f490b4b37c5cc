package com.cocos.game.GoogleIAP.HttpRequest;

public interface HttpRequest {

    /**
     * The reply's body, once the request has loaded.
     */
    String getResponseText();
}
