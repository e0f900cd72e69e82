/*
 * Holds one public int time, which stays 0 when the no-argument constructor is used.
 */
package com.taldadex.app.android.event;

public class EventBus_DelayTimeChange {
    public int time = 0;

    public EventBus_DelayTimeChange() {
    }

    public EventBus_DelayTimeChange(int time) {
        this.time = time;
    }
}
