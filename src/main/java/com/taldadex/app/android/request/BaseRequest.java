/*
 * Empty common supertype that every request class here extends, adding no fields.
 */
package com.taldadex.app.android.request;

public class BaseRequest {
}
