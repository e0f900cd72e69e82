package com.taldadex.app.android.bean;

/**
 * A user's collection tag; isSelceted is kept on the client only.
 */
public class TagInfo {
	public String id;
	public String name;
	public String voiceCount;
	public boolean isSelceted;
}
