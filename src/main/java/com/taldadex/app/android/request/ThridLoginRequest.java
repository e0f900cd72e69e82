/*
 * Request holder for profile data plus separate qq and wx open ids; any field left unset stays
 * null.
 */
package com.taldadex.app.android.request;

public class ThridLoginRequest extends BaseRequest{
	public String avatarUrl;
	public String name;
	public String ii;
	public String os;
	public String qqOpenId;
	public String wxOpenId;
	public String gender;
}
