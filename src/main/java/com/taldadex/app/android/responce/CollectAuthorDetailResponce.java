/*
 * Response whose data holds an isAttention flag and a page object that wraps the list of voice
 * packages; the inner classes are non-static, so creating one needs an enclosing instance.
 */
package com.taldadex.app.android.responce;

import com.taldadex.app.android.bean.VoicePackageInfo;

import java.util.List;

public class CollectAuthorDetailResponce extends BaseResponce {

		public CollectAuthorDetailResponceData data;
		
		public class CollectAuthorDetailResponceData{
			public Page page ;
			public boolean isAttention;
		}
		
		public class Page {
			public List<VoicePackageInfo> content;
		}

	
}
