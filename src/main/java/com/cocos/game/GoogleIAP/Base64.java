/*
 * Decodes standard Base64, turning the IllegalArgumentException from bad input into the checked
 * Base64DecoderException.
 */
package com.cocos.game.GoogleIAP;

public class Base64 {

    public static byte[] decode(String source) throws Base64DecoderException {
        try {
            return java.util.Base64.getDecoder().decode(source);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException("Not Base64: " + e.getMessage(), e);
        }
    }
}
