/*
 * Response whose data is a single user info object.
 */
package com.taldadex.app.android.responce;

import com.taldadex.app.android.bean.UserInfo;

public class GetUserInfoResponce extends BaseResponce {

	public UserInfo data;
}
