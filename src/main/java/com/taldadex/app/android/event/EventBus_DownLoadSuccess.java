/*
 * Has no fields or behavior, so only the object's type conveys anything.
 */
package com.taldadex.app.android.event;

public class EventBus_DownLoadSuccess {

    public EventBus_DownLoadSuccess() {
    }

}
