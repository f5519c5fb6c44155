package app.obdato;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.handclient.common.ConstantDef;
import com.handclient.common.URLEncoder;
import com.handclient.network.HttpConnector;
import com.handclient.network.HttpRequest;
import com.handclient.network.RequestJob;

import java.io.File;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.TuiTuiServer;

/**
 * What the tests share: the server stand-in at the app's server address, the host's part of a
 * start (permissions, device location), and waiting for the app's background requests.
 */
public final class AppTestSupport
{
	private AppTestSupport()
	{
	}

	/** A fresh stand-in on the port of the app's server address; stop it after the test. */
	public static TuiTuiServer startServer() throws Exception
	{
		TuiTuiServer server = new TuiTuiServer(new URL(ConstantDef.SERVER_ADDRESS).getPort(), new File("stubs/server/apps.json"));
		server.start();
		return server;
	}

	/** Clears the screens' static state that outlives an activity, as a new process would. */
	public static void resetApp()
	{
		NoticeZhengBaoGuangActivity.m_nAutoGetContentType = 0;
		NoticeZhengBaoGuangActivity.m_idx_admincode = 0;
		NoticeZhengBaoGuangActivity.m_idx_sheng = NoticeZhengBaoGuangActivity.m_idx_di = NoticeZhengBaoGuangActivity.m_idx_xian = 0;
		NoticeZhengZanMeiActivity.m_nAutoGetContentType = 0;
		NoticeZhengZanMeiActivity.m_idx_admincode = 0;
		NoticeZhengZanMeiActivity.m_idx_sheng = NoticeZhengZanMeiActivity.m_idx_di = NoticeZhengZanMeiActivity.m_idx_xian = 0;
		DialogDiquSelect.m_idx_sheng = DialogDiquSelect.m_idx_di = DialogDiquSelect.m_idx_xian = 0;
		DialogDianHuaFenLeiSelect.m_idx_sheng = DialogDianHuaFenLeiSelect.m_idx_di = 0;
		DialogFenLeiZhaoPinSelect.m_idx_sheng = DialogFenLeiZhaoPinSelect.m_idx_di = 0;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** The device's last known location, as the host's location service gives it. */
	public static void setDeviceLocation(double lon, double lat)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(lon);
		location.setLatitude(lat);
		LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Launches the app's launcher activity; its first tab has fetched when this returns. */
	public static TuiTuiMainActivity startApp()
	{
		TuiTuiMainActivity main = Robolectric.buildActivity(TuiTuiMainActivity.class).setup().get();
		waitForFetch(currentTab(main));
		return main;
	}

	public static Activity currentTab(TuiTuiMainActivity main)
	{
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps the tab's indicator, as a user does. */
	public static Activity clickTab(TuiTuiMainActivity main, int tabId)
	{
		main.getTabHost().getTabWidget().getChildTabViewAt(tabId).performClick();
		idle();
		return currentTab(main);
	}

	/** Waits until a list screen's request has been answered (its progress bar hides). */
	public static void waitForFetch(Activity list)
	{
		final View progress = list.findViewById(R.id.headerProgressView);
		if (progress != null)
			waitFor(() -> progress.getVisibility() != View.VISIBLE);
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition)
	{
		for (int i = 0; i < 500; i++)
		{
			idle();
			if (condition.getAsBoolean())
				return;
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
		fail("condition not reached");
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates a note on the server as another user would; returns the server's reply. */
	public static String postNote(boolean zanmei, String name, String lon, String lat)
	{
		String url = zanmei ? ConstantDef.SERVICE_TUITUI_EVENT_ZANMEI_CREATE_URL : ConstantDef.SERVICE_TUITUI_EVENT_BAOGUANG_CREATE_URL;
		String body = "tribename=" + URLEncoder.encode(name) + "&tribecate=1&lon=" + lon + "&lat=" + lat
				+ "&phone=13800000000&tribeintro=" + URLEncoder.encode(name + " intro");
		HttpConnector conn = new HttpConnector();
		conn.execute(new RequestJob(new HttpRequest(url, "POST", body.getBytes(), null), null, null, 0));
		return new String(conn.getResponseData());
	}

	/** The notes of this type the server holds now (its search's tribe_list), as a user's search gives them. */
	public static JSONArray serverNotes(int type) throws Exception
	{
		HttpConnector conn = new HttpConnector();
		conn.execute(new RequestJob(new HttpRequest(ConstantDef.SERVICE_TUITUI_GET_HUODONGSEARCH_URL + "&tribetype=" + type, "GET", null, null), null, null, 0));
		return new JSONObject(new String(conn.getResponseData(), "UTF-8")).getJSONArray("tribe_list");
	}
}
