package com.taldadex.app.android.bean;

/**
 * One voice of a package. isCollect is "0" when no tag of the user holds it; isSelected is kept on
 * the client only.
 */
public class VoiceInfo {
	public String id;
	public String voiceName;
	public String url;
	public String duration;
	public String playTotalCount;
	public String isCollect;
	public boolean locked;
	public boolean isSelected;
}
