/*
 * Response whose data is directly a list of authors, with no paging wrapper.
 */
package com.taldadex.app.android.responce;

import com.taldadex.app.android.bean.AuthorInfo;

import java.util.List;

public class CollectAuthorResponce extends BaseResponce {
	
	public List<AuthorInfo> data ;
	
}
