package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK's reward. The project reads nothing from it.
 */
public class MaxReward {
}
