/*
 * Request holder with only the version number, kept as a string.
 */
package com.taldadex.app.android.request;

public class VersionRequest extends BaseRequest {
	public String versionNo;
}
