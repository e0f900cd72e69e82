package com.taldadex.app.android.event;

/**
 * Event carrying one of the EventBusCode values.
 */
public class EventBusMessage {
    private int code;

    public EventBusMessage(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
