/*
 * Subclass of Apache's DefaultHttpClient that adds nothing, so it behaves exactly like the default
 * client.
 */
package vn.welvinor.sdk.utils;

import org.apache.http.impl.client.DefaultHttpClient;

public class CustomHttpClient extends DefaultHttpClient {
}
