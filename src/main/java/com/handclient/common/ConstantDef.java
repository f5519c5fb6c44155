package com.handclient.common;

/**
 * Shared constants. Every service URL is built from one server address, the system property
 * "obdato.server" (default: a server on this machine).
 */
public class ConstantDef
{
	public static int SCREENWIDTH = 320;
	public static int SCREENHEIGHT = 480;
	public static final int SCREENHEIGHT_LDPI = 320;

	public static final int SERVERCODE_ALL_OK = 200;
	public static final int FENLEI_SELECT_TYPE_ZHAOPIN = 1;

	public static final String SERVER_ADDRESS = System.getProperty("obdato.server", "http://127.0.0.1:8080/");
	public static final String SERVICE_TUITUI_EVENT_BAOGUANG_CREATE_URL = SERVER_ADDRESS + "tuitui/event/baoguang/create";
	public static final String SERVICE_TUITUI_EVENT_ZANMEI_CREATE_URL = SERVER_ADDRESS + "tuitui/event/zanmei/create";
	// Already holds a "?", so the lists' "&amp;name=value" parameters follow it.
	public static final String SERVICE_TUITUI_GET_HUODONGSEARCH_URL = SERVER_ADDRESS + "tuitui/event/search?v=1";
	public static final String SERVICE_TUITUI_PHONELOG_URL = SERVER_ADDRESS + "tuitui/phonelog";
	public static final String SERVICE_TUITUI_APPTUIJIAN_URL = SERVER_ADDRESS + "tuitui/apptuijian";
}
