package com.cocos.game.GoogleIAP.HttpRequest;

/**
 * The states a request goes through, in order.
 */
public enum HttpRequestReadyState {
    UNSENT, OPENED, HEADERS_RECEIVED, LOADING, DONE
}
