/*
 * Request holder with an id and a position, both kept as strings.
 */
package com.taldadex.app.android.request;

public class Home_GetVoiceListRequest extends BaseRequest {

	public String id;
	public String position ;
	
}
