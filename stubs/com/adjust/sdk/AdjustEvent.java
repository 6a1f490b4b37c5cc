package com.adjust.sdk;

/**
 * Stand-in for the Adjust SDK's event: the token of the event set up in Adjust's dashboard.
 */
public class AdjustEvent {
    final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
