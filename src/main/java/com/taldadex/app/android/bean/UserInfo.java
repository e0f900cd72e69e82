package com.taldadex.app.android.bean;

/**
 * The user as user/me sends it: nickname, avatar and the bound accounts.
 */
public class UserInfo {
	public String name;
	public String avatarUrl;
	public String mobile;
	public String qqName;
	public String wxName;
}
