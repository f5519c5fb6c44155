package com.handclient.network;

/**
 * Receives the result of a RequestJob. Called on the RequestManager worker thread, never the
 * main thread; data is the job's tag.
 */
public interface ResponseProcessor
{
	boolean responseReceived(HttpConnector conn, Object data);
}
