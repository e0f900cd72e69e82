/*
 * Request holder with two independent lists of objects, user labels and voices, and no logic.
 */
package com.taldadex.app.android.request;

import com.taldadex.app.android.bean.CommObjectInfo;

import java.util.List;

public class BatchRequest extends BaseRequest {
	public List<CommObjectInfo> userLabels;
	public List<CommObjectInfo> voices;
}
