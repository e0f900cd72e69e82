package com.taldadex.app.android.bean;

/**
 * A home banner; qqGroup 1 means url is a QQ group key, otherwise url is a web page.
 */
public class BannerInfo {
	public int qqGroup;
	public String url;
	public String title;
	public String imgUrl;
}
