package com.cocos.game.GoogleIAP;

/**
 * Thrown when text given to Base64.decode isn't Base64.
 */
public class Base64DecoderException extends Exception {

    public Base64DecoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
