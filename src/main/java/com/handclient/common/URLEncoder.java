package com.handclient.common;

/**
 * UTF-8 form encoding (application/x-www-form-urlencoded). A null string gives "".
 */
public class URLEncoder
{
	public static String encode(String s)
	{
		if (s == null)
			return "";
		try
		{
			return java.net.URLEncoder.encode(s, "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			return "";
		}
	}
}
