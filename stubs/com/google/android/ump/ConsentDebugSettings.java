/*
 * Keeps only the debug geography, which defaults to disabled.
 */
package com.google.android.ump;

import android.content.Context;

/**
 * Stand-in for Google UMP's debug settings: the geography that the device pretends to be in.
 */
public class ConsentDebugSettings {
    final int debugGeography;

    public static class DebugGeography {
        public static final int DEBUG_GEOGRAPHY_DISABLED = 0;
        public static final int DEBUG_GEOGRAPHY_EEA = 1;
    }

    private ConsentDebugSettings(int debugGeography) {
        this.debugGeography = debugGeography;
    }

    public static class Builder {
        private int debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;

        public Builder(Context context) {
        }

        public Builder setDebugGeography(int debugGeography) {
            this.debugGeography = debugGeography;
            return this;
        }

        /**
         * Ignores the id, unlike UMP, which applies the debug geography only on listed test
         * devices.
         */
        public Builder addTestDeviceHashedId(String hashedId) {
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(debugGeography);
        }
    }
}
