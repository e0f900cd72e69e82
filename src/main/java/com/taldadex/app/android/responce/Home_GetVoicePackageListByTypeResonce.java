/*
 * Response whose data holds total pages and total elements as strings beside a flat content list
 * of voice packages.
 */
package com.taldadex.app.android.responce;

import com.taldadex.app.android.bean.VoicePackageInfo;

import java.util.List;

public class Home_GetVoicePackageListByTypeResonce extends BaseResponce {
	
	
	public VoicePackageListData data;
	
	public class VoicePackageListData{
		public String totalPages;
		public String totalElements;
		public List<VoicePackageInfo> content;
	}

	
}
