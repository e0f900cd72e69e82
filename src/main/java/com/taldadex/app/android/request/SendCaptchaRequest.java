/*
 * Request holder whose only field is the mobile number, with no other data.
 */
package com.taldadex.app.android.request;

public class SendCaptchaRequest extends BaseRequest {

	public String mobile;

}
