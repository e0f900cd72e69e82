/*
 * Request holder pairing an id with its seq value, both as strings.
 */
package com.taldadex.app.android.request;

public class SortRequestInfo extends BaseRequest {

	public  String seq;
	public  String id;
}
