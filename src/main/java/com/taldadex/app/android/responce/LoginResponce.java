/*
 * Response whose data carries the access token, user id, record id and timestamps, all as strings.
 */
package com.taldadex.app.android.responce;

public class LoginResponce extends BaseResponce {

	public LoginResponceData data;
	
	public class LoginResponceData {
		public  String updatedAt;
		public  String createdAt;
		public  String accessToken;
		public  String userId;
		public  String id;
	}
}
