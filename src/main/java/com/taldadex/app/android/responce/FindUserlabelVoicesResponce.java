/*
 * Response whose data is a plain list of tag objects, with no paging.
 */
package com.taldadex.app.android.responce;

import com.taldadex.app.android.bean.TagInfo;

import java.util.List;

public class FindUserlabelVoicesResponce extends BaseResponce {

	public List<TagInfo> data;

}
