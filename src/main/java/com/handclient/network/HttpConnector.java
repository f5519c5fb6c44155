package com.handclient.network;

import com.handclient.common.CommonFunc;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Runs one RequestJob synchronously and keeps the reply body and its Content-Type.
 */
public class HttpConnector
{
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private RequestJob m_job = null;
	private byte[] m_data = null;
	private String m_contentType = null;

	public HttpConnector()
	{
	}

	public RequestJob getCurrentJob()
	{
		return m_job;
	}

	// Reply body; null after a network error or a non-2xx status.
	public byte[] getResponseData()
	{
		return m_data;
	}

	public String getContentType()
	{
		return m_contentType;
	}

	// Returns true on a 2xx reply.
	public boolean execute(RequestJob job)
	{
		m_job = job;
		m_data = null;
		m_contentType = null;
		if (job == null || job.request == null || job.request.url == null)
			return false;

		HttpRequest req = job.request;
		HttpURLConnection conn = null;
		try
		{
			// The list screens build query strings with "&amp;".
			String url = req.url.replace("&amp;", "&");
			String method = (req.method == null) ? "GET" : req.method.toUpperCase();
			boolean post = method.equals("POST");

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method);
			conn.setUseCaches(false);

			boolean hasType = false;
			if (req.headers != null)
			{
				for (Map.Entry<String, String> h : req.headers.entrySet())
				{
					if (h.getKey() == null || h.getValue() == null)
						continue;
					conn.setRequestProperty(h.getKey(), h.getValue());
					if (h.getKey().equalsIgnoreCase("Content-Type"))
						hasType = true;
				}
			}

			if (post)
			{
				byte[] body = (req.body == null) ? new byte[0] : req.body;
				if (!hasType)
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				try
				{
					os.write(body);
				}
				finally
				{
					os.close();
				}
			}

			int status = conn.getResponseCode();
			m_contentType = conn.getContentType();
			if (status < 200 || status > 299)
				return false;
			m_data = readAll(conn.getInputStream());
			return true;
		}
		catch (Exception e)
		{
			m_data = null;
			return false;
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream is) throws java.io.IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (!CommonFunc.CopyStream(is, out))
				throw new java.io.IOException("read failed");
			return out.toByteArray();
		}
		finally
		{
			is.close();
		}
	}
}
