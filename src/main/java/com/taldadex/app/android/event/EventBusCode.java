/*
 * Holds one shared integer constant, ADD_THIRD_APP, set to 100.
 */
package com.taldadex.app.android.event;

public class EventBusCode {

    public static final int ADD_THIRD_APP = 100;

}
