/*
 * Request holder carrying a single author object, with no behavior of its own.
 */
package com.taldadex.app.android.request;

import com.taldadex.app.android.bean.CommObjectInfo;

public class AttentionAuthorRequest extends BaseRequest {
	public CommObjectInfo author;

}
