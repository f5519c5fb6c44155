/*
 * Tests of the handclient network layer against a TuiTuiServer: send queues a RequestJob on
 * RequestManager's worker, and the job's processor pushes the response bytes and the job's tag
 * onto a blocking queue that the test thread drains through next. One test creates a note and
 * searches it back, checking the distance the search reports; the other checks that a request to a
 * closed port gives the processor null data and that the worker still serves the next request.
 */
package app.obdato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.handclient.common.CommonFunc;
import com.handclient.common.ConstantDef;
import com.handclient.common.URLEncoder;
import com.handclient.network.HttpRequest;
import com.handclient.network.RequestJob;
import com.handclient.network.RequestManager;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TuiTuiServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest
{
	private TuiTuiServer m_server;
	/**
	 * Written from the worker and read on the test thread; a LinkedBlockingQueue lets next wait
	 * with a timeout instead of sleeping.
	 */
	private final LinkedBlockingQueue<Object[]> m_replies = new LinkedBlockingQueue<Object[]>();

	@Before
	public void setUp() throws Exception
	{
		m_server = AppTestSupport.startServer();
	}

	@After
	public void tearDown()
	{
		m_server.stop();
	}

	/** Queues the request; its processor's view (data, tag) comes back through next(). */
	private void send(String url, String body, Object tag, boolean processorThrows)
	{
		// A null body makes a GET with no payload, any other body a POST of its bytes.
		RequestManager.getInstance(null).addCommonRequest(new RequestJob(
				new HttpRequest(url, body == null ? "GET" : "POST", body == null ? null : body.getBytes(), null), (conn, data) -> {
					// The processor's second argument is what comes back as reply[1]; the tests
					// expect it to be the tag passed to the job.
					m_replies.add(new Object[] {conn.getResponseData(), data});
					if (processorThrows)
						throw new IllegalStateException("processor fails");
					return true;
				}, tag, 4));
	}

	private Object[] next() throws InterruptedException
	{
		// Waits up to ten seconds; null means the processor never ran, reported as "no reply".
		Object[] reply = m_replies.poll(10, TimeUnit.SECONDS);
		assertNotNull("no reply", reply);
		return reply;
	}

	@Test
	public void createThenSearchReadsTheNoteBackWithItsDistance() throws Exception
	{
		String body = "myid=" + URLEncoder.encode("u1") + "&sessionid=s&tribename=" + URLEncoder.encode("1-路灯坏了")
				+ "&tribecate=1&timestart=" + URLEncoder.encode(CommonFunc.getUtcTimeString(1700000000000L))
				+ "&timeend=&tribeaddress=" + URLEncoder.encode("天河路") + "&admincode=440106&placeid="
				+ "&lon=113.3612&lat=23.1292&zuzhizhe=&phone=13800000000&jiabin=&tribeother=&tribeintro=" + URLEncoder.encode("夜里很黑");
		send(ConstantDef.SERVICE_TUITUI_EVENT_BAOGUANG_CREATE_URL, body, "EVENTCREATE", false);
		Object[] created = next();
		assertSame("EVENTCREATE", created[1]);
		// The create reply is XML whose loginstatus element must read "200".
		assertEquals("200", ece.xml.KXMLparser.parser((byte[]) created[0]).find1stByName("loginstatus").getText());

		// The note sits at latitude 23.1292 and the search point at 23.1247, 0.0045 degrees apart
		// at the same longitude, about 0.0045 × 111 km ≈ 500 m, hence "500米" below.
		send(ConstantDef.SERVICE_TUITUI_GET_HUODONGSEARCH_URL + "&amp;tribetype=30&amp;lon=113.3612&amp;lat=23.1247", null, null, false);
		JSONObject reply = new JSONObject(new String((byte[]) next()[0], StandardCharsets.UTF_8));
		TribeInfoItemBean note = CommonFunc.parserTribeInfo_json(CommonFunc.getNodeJSonArray(reply, "tribe_list").getJSONObject(0));
		assertEquals("1-路灯坏了", note.m_tribeinfo_tribe_name);
		assertEquals("夜里很黑", note.m_tribeinfo_tribe_intro);
		// The start time sent through getUtcTimeString(1700000000000L) must parse back to the same
		// milliseconds.
		assertEquals(1700000000000L, note.m_tribeinfo_timestart);
		assertEquals("500米", note.m_tribeinfo_address2);
	}

	@Test
	public void unreachableServerGivesNullDataAndTheWorkerGoesOn() throws Exception
	{
		// Port 1 on the loopback address refuses the connection, so the processor sees null data
		// with its tag; it then throws, and the next search must still come back, so the thrown
		// exception does not stop the worker.
		send("http://127.0.0.1:1/tuitui/event/search?v=1", null, "dead", true);
		Object[] failed = next();
		assertNull(failed[0]);
		assertEquals("dead", failed[1]);

		send(ConstantDef.SERVICE_TUITUI_GET_HUODONGSEARCH_URL + "&amp;tribetype=30", null, null, false);
		assertNotNull(next()[0]);
	}
}
