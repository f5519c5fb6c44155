package com.handclient.network;

import java.util.concurrent.LinkedBlockingQueue;

import app.obdato.UserConfigPreferences;

/**
 * Queues RequestJobs and runs them in order on one daemon worker thread. Each job's processor is
 * called on that thread, never the main thread.
 */
public class RequestManager
{
	private static RequestManager s_instance = null;

	private final LinkedBlockingQueue<RequestJob> m_queue = new LinkedBlockingQueue<RequestJob>();

	// The one manager; the user's preferences are not needed to send a request.
	public static synchronized RequestManager getInstance(UserConfigPreferences prefs)
	{
		if (s_instance == null)
			s_instance = new RequestManager();
		return s_instance;
	}

	private RequestManager()
	{
		Thread worker = new Thread(new Runnable()
		{
			public void run()
			{
				workLoop();
			}
		}, "RequestManager");
		worker.setDaemon(true);
		worker.start();
	}

	public void addCommonRequest(RequestJob job)
	{
		if (job != null)
			m_queue.offer(job);
	}

	private void workLoop()
	{
		while (true)
		{
			RequestJob job;
			try
			{
				job = m_queue.take();
			}
			catch (InterruptedException e)
			{
				continue;
			}
			// Nothing thrown by a job or its processor may stop the worker.
			try
			{
				HttpConnector connector = new HttpConnector();
				connector.execute(job);
				if (job.processor != null)
					job.processor.responseReceived(connector, job.tag);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}
}
