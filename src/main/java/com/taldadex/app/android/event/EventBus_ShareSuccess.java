/*
 * Holds a public groupId string that stays null until a caller assigns it, since the constructor
 * sets nothing.
 */
package com.taldadex.app.android.event;

public class EventBus_ShareSuccess {
    public String groupId;

    public EventBus_ShareSuccess() {
    }
}
