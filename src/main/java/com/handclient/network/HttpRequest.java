package com.handclient.network;

import java.util.Map;

/**
 * One HTTP request: url, method ("GET" or "POST"), body (null for GET) and extra headers (may be
 * null).
 */
public class HttpRequest
{
	public String url;
	public String method;
	public byte[] body;
	public Map<String, String> headers;

	public HttpRequest(String url, String method, byte[] body, Map<String, String> headers)
	{
		this.url = url;
		this.method = method;
		this.body = body;
		this.headers = headers;
	}
}
