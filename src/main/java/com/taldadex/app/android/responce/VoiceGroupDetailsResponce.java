/*
 * Response describing a voice group, with author and cover details, lock state, label and group
 * names, and a nested wrapper whose content lists voices.
 */
package com.taldadex.app.android.responce;

import com.taldadex.app.android.bean.VoiceInfo;

import java.util.List;

public class VoiceGroupDetailsResponce extends BaseResponce {
		public VoiceGroupDetailsResponceData data;
		
		public class VoiceGroupDetailsResponceData{
			
			public String avatarUrl;
			
			public String authorName;
			public boolean locked ;
			

			public String coverUrl ;
			public String  voiceGroupLabelName;
			

			public  String groupName;
			
			public  VoiceDetailsDTOListData voiceDetailsDTOList;

			/**
			 * Here isAttention is a String, unlike the boolean used in the other responses.
			 */
			public String isAttention ;
			public String  authorId;
			
		}
		
		public class VoiceDetailsDTOListData {
			public List<VoiceInfo> content;
		}
		
}
