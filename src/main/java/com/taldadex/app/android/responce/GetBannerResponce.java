/*
 * Response whose data is a plain list of banner objects, with no paging.
 */
package com.taldadex.app.android.responce;

import com.taldadex.app.android.bean.BannerInfo;

import java.util.List;

public class GetBannerResponce extends BaseResponce {

	public List<BannerInfo> data;
}
