package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK's banner view settings. The stand-in needs none of them.
 */
public class MaxAdViewConfiguration {

    public enum AdaptiveType {
        ANCHORED
    }

    private MaxAdViewConfiguration() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        public Builder setAdaptiveType(AdaptiveType adaptiveType) {
            return this;
        }

        public MaxAdViewConfiguration build() {
            return new MaxAdViewConfiguration();
        }
    }
}
