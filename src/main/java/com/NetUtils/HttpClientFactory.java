/*
 * Builds the Apache HTTP client and the POST request objects that the network code uses, routing
 * the client through the device's default proxy when NetUtils reports one.
 */
package com.NetUtils;

import android.content.Context;

import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientFactory {
	/**
	 * An HttpClient that goes through the device's proxy when there is one.
	 */
	public static HttpClient createHttpClient(Context context) {
		DefaultHttpClient client = new DefaultHttpClient();
		String host = NetUtils.getProxyHost(context);
		// With no proxy host the client connects directly, and the proxy port is read only when a
		// host exists.
		if (host != null) {
			ConnRouteParams.setDefaultProxy(client.getParams(),
					new HttpHost(host, NetUtils.getProxyPort(context)));
		}
		return client;
	}

	public static HttpPost createHttpPost(String url, Map<String, String> headers) {
		HttpPost post = new HttpPost(url);
		// A null map throws here; an empty map gives a POST with no extra headers.
		for (Map.Entry<String, String> header : headers.entrySet()) {
			post.setHeader(header.getKey(), header.getValue());
		}
		return post;
	}
}
