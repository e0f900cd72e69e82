/*
 * Carries no data; LoginManager.loginOut posts it on the default EventBus after clearing the
 * stored credentials.
 */
package com.taldadex.app.android.event;

public class EventBus_LoginOut {

    public EventBus_LoginOut() {
    }
}
