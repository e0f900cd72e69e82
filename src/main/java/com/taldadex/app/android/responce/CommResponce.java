/*
 * Response whose data is a single plain string, on top of the base fields.
 */
package com.taldadex.app.android.responce;

public class CommResponce extends BaseResponce {

	
	public String data;
}
