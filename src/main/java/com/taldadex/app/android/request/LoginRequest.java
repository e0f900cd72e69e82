/*
 * Login request holder with mobile, captcha, ii and os, all strings.
 */
package com.taldadex.app.android.request;

public class LoginRequest extends BaseRequest {

	public String mobile;
	public String captcha;
	public String ii;
	public String os;
}
