/*
 * Request holder carrying only the name for a new tag.
 */
package com.taldadex.app.android.request;

public class CreateTagRequest extends BaseRequest {

	public String name;
}
