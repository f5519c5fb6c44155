package com.handclient.network;

/**
 * A queued request with the processor to call back, a caller tag (handed back as data) and a
 * caller-chosen type.
 */
public class RequestJob
{
	public HttpRequest request;
	public ResponseProcessor processor;
	public Object tag;
	public int type;

	public RequestJob(HttpRequest request, ResponseProcessor processor, Object tag, int type)
	{
		this.request = request;
		this.processor = processor;
		this.tag = tag;
		this.type = type;
	}
}
