/*
 * Request holder with bind type, open id, name and code, all strings.
 */
package com.taldadex.app.android.request;

public class UserBindRequest  extends BaseRequest {
	
	public String bindType;
	public String openId;
	public String name;
	public String code;
	

}
