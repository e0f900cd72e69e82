package com.taldadex.app.android.bean;

/**
 * An object sent to the server by its id alone (an author, a tag or a voice).
 */
public class CommObjectInfo {
	public String id;
}
