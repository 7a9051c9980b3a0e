/*
 * Stand-in for the Facebook SDK's DialogError, a sign-in service that is not rebuilt here.
 */
package com.facebook.android;

/**
 * Only a no-argument constructor here; the SDK's takes a message, an error code and a failing URL.
 */
public class DialogError extends Throwable {
}
