package com.taldadex.app.android.bean;

import java.util.List;

/**
 * A voice package; voiceList is filled only where the server sends the voices with it.
 */
public class VoicePackageInfo {
	public String id;
	public String name;
	public String coverUrl;
	public String authorName;
	public String avatarUrl;
	public String playTotalCount;
	public String voiceCount;
	public boolean locked;
	public List<VoiceInfo> voiceList;
}
