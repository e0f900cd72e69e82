/*
 * Request holder pairing a tag id with its replacement name, with no validation.
 */
package com.taldadex.app.android.request;

public class EditTagNameRequest extends BaseRequest {

	public String name;
	public String id;
}
