/*
 * Base of every response class here, holding a boolean result flag and an error holder with a
 * message.
 */
package com.taldadex.app.android.responce;

public class BaseResponce {
	public boolean result;
	public ErrorInfo error;
	
	public class ErrorInfo {
		public String message;
		
	}
}
