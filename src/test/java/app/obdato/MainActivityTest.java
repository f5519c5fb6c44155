/*
 * Robolectric tests of TuiTuiMainActivity as a whole: its four tabs, the device location it copies
 * into the static m_userPreference, the intents its call, SMS and settings helpers start, its
 * update broadcast, and the phone log it uploads. setUp starts a new TuiTuiServer and resets the
 * app before each test, and tearDown stops the server. Work posted to the main looper or run in
 * the background is awaited through AppTestSupport.idle or waitFor before each assertion.
 */
package app.obdato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import standin.TuiTuiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private TuiTuiServer m_server;

	@Before
	public void setUp() throws Exception
	{
		m_server = AppTestSupport.startServer();
		AppTestSupport.resetApp();
	}

	@After
	public void tearDown()
	{
		m_server.stop();
	}

	@Test
	public void startShowsFourTabsAndTakesTheDeviceLocation()
	{
		// The location is set before startApp, so the started activity already holds it; the
		// longitude reaches m_cur_longitude as the unchanged string "113.3612".
		AppTestSupport.setDeviceLocation(113.3612, 23.1247);
		TuiTuiMainActivity main = AppTestSupport.startApp();

		// Expected titles of tabs 0 to 3, in tab-widget order.
		String[] labels = {"曝光", "赞美", "收藏", "更多"};
		for (int i = 0; i < labels.length; i++)
		{
			TextView label = main.getTabHost().getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
			assertEquals(labels[i], label.getText().toString());
		}
		assertTrue(AppTestSupport.currentTab(main) instanceof NoticeZhengBaoGuangActivity);
		assertEquals("113.3612", TuiTuiMainActivity.m_userPreference.m_cur_longitude);

		// A later GPS fix simulated on the LocationManager shadow must reach m_cur_latitude once
		// the looper idles, so the activity is still listening after start.
		Location moved = new Location(LocationManager.GPS_PROVIDER);
		moved.setLongitude(120.13);
		moved.setLatitude(30.2595);
		shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(moved);
		AppTestSupport.idle();
		assertEquals("30.2595", TuiTuiMainActivity.m_userPreference.m_cur_latitude);
	}

	@Test
	public void tabChangeIsSeenByTheLeftListAndComingBackStartsItAnew()
	{
		TuiTuiMainActivity main = AppTestSupport.startApp();
		NoticeZhengBaoGuangActivity first = (NoticeZhengBaoGuangActivity) AppTestSupport.currentTab(main);

		// Switching to TAB_ID_TUIYOU builds a NoticeListPoiSaveActivity and records the tab id in
		// the static m_curTabId.
		assertTrue(AppTestSupport.clickTab(main, TuiTuiMainActivity.TAB_ID_TUIYOU) instanceof NoticeListPoiSaveActivity);
		assertEquals(TuiTuiMainActivity.TAB_ID_TUIYOU, TuiTuiMainActivity.m_curTabId);
		// the left list's onPause took the flag and freed its data
		assertEquals(false, TuiTuiMainActivity.m_isTabChanged);
		assertNull(first.m_dataSourceTribeNearby);

		// Going back to TAB_ID_ZHAOREN yields a new activity instance whose data source is filled
		// again, not the paused first one.
		NoticeZhengBaoGuangActivity again = (NoticeZhengBaoGuangActivity) AppTestSupport.clickTab(main, TuiTuiMainActivity.TAB_ID_ZHAOREN);
		assertTrue(again != first);
		assertNotNull(again.m_dataSourceTribeNearby);
	}

	@Test
	public void callSmsAndLocationSettingsOpenTheSystemScreens()
	{
		TuiTuiMainActivity main = AppTestSupport.startApp();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

		// An empty number only toasts STRING_MAKE_CALL_NO_NUMBER, so no intent is recorded and
		// getNextStartedActivity gives null.
		main.makeCall("");
		assertEquals(main.getString(R.string.STRING_MAKE_CALL_NO_NUMBER), ShadowToast.getTextOfLatestToast());
		assertNull(app.getNextStartedActivity());

		// A number opens the dialer with ACTION_DIAL rather than placing the call, using a tel:
		// URI of the digits as given.
		main.makeCall("10000000000");
		Intent dial = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10000000000", dial.getDataString());

		// An empty recipient still starts ACTION_SENDTO; the text travels in the sms_body extra.
		main.makeSendSms("", "hello");
		Intent sms = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("hello", sms.getStringExtra("sms_body"));

		// openLocationConfig asks first through an AlertDialog; only its positive button starts
		// the location-source settings screen.
		main.openLocationConfig(main);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, app.getNextStartedActivity().getAction());
	}

	@Test
	public void updateBroadcastAndPhoneLogUpload()
	{
		TuiTuiMainActivity main = AppTestSupport.startApp();

		// The last entry of the broadcast list is read, so any broadcast sent earlier does not
		// matter; 7 and 2 must come back as pushmsgid and update_type.
		main.sendcastForMsgUpdate(7, 2);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent update = sent.get(sent.size() - 1);
		assertEquals("app.obdato.update_listview", update.getAction());
		assertEquals(7, update.getIntExtra("pushmsgid", -1));
		assertEquals(2, update.getIntExtra("update_type", -1));

		// Calling a note rather than a bare number appends a phone-log line whose first two fields
		// are 1 and the tribe id, giving "1,42,".
		TribeInfoItemBean note = new TribeInfoItemBean();
		note.m_tribeinfo_tribe_id = 42;
		note.m_tribeinfo_tel = "13800000000";
		main.makeCall(note);
		String log = TuiTuiMainActivity.m_userPreference.getPhoneLog();
		assertTrue(log.startsWith("1,42,"));

		// The upload finishes off the test thread; the test waits for the local log to empty, then
		// expects the server's first stored log to equal the text logged.
		main.uploadDataInfoToServer();
		AppTestSupport.waitFor(() -> TuiTuiMainActivity.m_userPreference.getPhoneLog().equals(""));
		assertEquals(log, m_server.getPhoneLogs().get(0));
	}
}
