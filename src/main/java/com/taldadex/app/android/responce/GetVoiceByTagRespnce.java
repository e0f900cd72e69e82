/*
 * Response whose data is a paging envelope, with page metadata kept as strings and the list of
 * voices in content.
 */
package com.taldadex.app.android.responce;

import com.taldadex.app.android.bean.VoiceInfo;

import java.util.List;

public class GetVoiceByTagRespnce extends BaseResponce {

	public GetVoiceByTagRespnceData data;
	
	public class GetVoiceByTagRespnceData{
		/**
		 * The paging counters are strings, so they must be parsed before any arithmetic.
		 */
		public  String first;
		public  String last;
		public  String number;
		public  String numberOfElements;
		public  String size;
		public   String totalElements;
		public   String totalPages;
		public   List<VoiceInfo> content;
	}
}
