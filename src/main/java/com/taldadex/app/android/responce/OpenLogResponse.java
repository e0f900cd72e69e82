/*
 * Response adding nothing to the base result flag and error fields.
 */
package com.taldadex.app.android.responce;

public class OpenLogResponse extends BaseResponce {

}
