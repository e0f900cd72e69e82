package com.taldadex.app.android.bean;

/**
 * An author with the number of packages published.
 */
public class AuthorInfo {
	public String id;
	public String name;
	public String avatarUrl;
	public String voiceCount;
}
