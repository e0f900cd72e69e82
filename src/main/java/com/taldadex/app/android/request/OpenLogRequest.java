/*
 * Request holder with imei text, plus os and type as ints that default to zero.
 */
package com.taldadex.app.android.request;

public class OpenLogRequest extends BaseRequest{

	public String imei;
	public int os;
	public int  type;
}
