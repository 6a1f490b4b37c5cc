package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's settings. The stand-in fetches every time it is asked, so
 * it keeps no interval.
 */
public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
