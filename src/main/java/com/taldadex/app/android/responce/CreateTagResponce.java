/*
 * Response carrying one tag object as its data, on top of the base fields.
 */
package com.taldadex.app.android.responce;

import com.taldadex.app.android.bean.TagInfo;

public class CreateTagResponce extends BaseResponce {
	
	public TagInfo data;

}
