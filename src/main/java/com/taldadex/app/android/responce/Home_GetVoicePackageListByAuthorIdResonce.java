/*
 * Response whose data holds an isAttention flag and a page listing voice packages, the same
 * nesting as CollectAuthorDetailResponce.
 */
package com.taldadex.app.android.responce;

import com.taldadex.app.android.bean.VoicePackageInfo;

import java.util.List;

public class Home_GetVoicePackageListByAuthorIdResonce extends BaseResponce {

	public VoicePackageListData data;
	
	public class VoicePackageListData{
		public boolean isAttention;
		public PageData page;
	}

	public class PageData {
		public List<VoicePackageInfo> content;
	}
	
}
