package com.google.android.ump;

/**
 * Stand-in for Google UMP's form error. The stand-in's forms never fail, so none is made.
 */
public class FormError {

    private FormError() {
    }
}
