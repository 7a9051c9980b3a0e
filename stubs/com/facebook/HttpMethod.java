/*
 * Stand-in for the Facebook SDK's HttpMethod, a sign-in service that is not rebuilt here.
 */
package com.facebook;

/**
 * Offers only GET and POST, while the SDK's enum also has DELETE.
 */
public enum HttpMethod {
	GET, POST
}
