/*
 * Copies only the debug geography from the debug settings, which otherwise stays disabled.
 */
package com.google.android.ump;

/**
 * Stand-in for Google UMP's request parameters: the debug geography, if any.
 */
public class ConsentRequestParameters {
    final int debugGeography;

    private ConsentRequestParameters(int debugGeography) {
        this.debugGeography = debugGeography;
    }

    public static class Builder {
        private int debugGeography = ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED;

        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
            this.debugGeography = debugSettings.debugGeography;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(debugGeography);
        }
    }
}
