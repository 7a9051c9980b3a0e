/*
 * Stand-in for the Facebook SDK's FacebookError, a sign-in service that is not rebuilt here.
 */
package com.facebook.android;

/**
 * Only a no-argument constructor here; the SDK's takes a message, and optionally an error type and
 * code.
 */
public class FacebookError extends RuntimeException {
}
