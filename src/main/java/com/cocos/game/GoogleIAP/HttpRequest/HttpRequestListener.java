package com.cocos.game.GoogleIAP.HttpRequest;

/**
 * Hears a request as it goes, then exactly one of onLoad, onTimeout, onError or onAbort.
 */
public interface HttpRequestListener {

    void onAbort(HttpRequest httpRequest);

    void onError(HttpRequest httpRequest, String message);

    void onLoad(HttpRequest httpRequest);

    void onTimeout(HttpRequest httpRequest);

    void onReadyStateChange(HttpRequest httpRequest, HttpRequestReadyState readyState);

    void onProgress(HttpRequest httpRequest, float progress);
}
