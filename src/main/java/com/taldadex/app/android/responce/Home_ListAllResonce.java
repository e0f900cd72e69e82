/*
 * Response whose data is a list of entries, each with string fields for display, counts and
 * timestamps.
 */
package com.taldadex.app.android.responce;

import java.util.List;

public class Home_ListAllResonce extends BaseResponce {
	
	public List<Home_ListAllData> data;
	
	public class Home_ListAllData{
		public String remark;
		public String iconUrl;
		public String updatedAt;
		public String createdAt;
		public String state;
		public String seq;
		public String name;
		public String id;
		public String voiceCount;
		public String voiceGroupCount;
		/**
		 * Initialized to 0, and nothing in these classes sets it, so it stays 0 unless other code
		 * assigns it.
		 */
		public int localImgResource = 0;
	}

}
