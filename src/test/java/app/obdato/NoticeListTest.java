/*
 * Robolectric tests of the note lists shown in the tabs: the type 30 list on the first tab, the
 * type 31 list on TAB_ID_QIUZHI and the saved list on TAB_ID_TUIYOU. Notes are put on the
 * TuiTuiServer before the app starts, through AppTestSupport.postNote or post, and are read back
 * through each list's adapter and the row views it builds. Tests cover order by distance, which
 * row lines show, fetch-once and refresh, the no-data, retry and failure toasts, pages of 30, the
 * region and current-location dialogs, and the item menu's share, map, save and SMS entries. setUp
 * starts a new server and resets the app for each test.
 */
package app.obdato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handclient.common.ConstantDef;
import com.handclient.common.URLEncoder;
import com.handclient.network.HttpConnector;
import com.handclient.network.HttpRequest;
import com.handclient.network.RequestJob;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.TuiTuiServer;

@RunWith(RobolectricTestRunner.class)
public class NoticeListTest
{
	// the first and second county of the region dialog's first city, and a far place
	private static final String[] YUEXIU = {"113.2668", "23.1289"}, TIANHE = {"113.3612", "23.1247"}, FAR = {"120.13", "30.2595"};

	private TuiTuiServer m_server;
	private TuiTuiMainActivity m_main;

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

	private static void note(boolean zanmei, String name, String[] at)
	{
		AppTestSupport.postNote(zanmei, name, at[0], at[1]);
	}

	/** A baoguang note with other fields than postNote gives. */
	private static void post(String name, String[] at, String more)
	{
		// Only the fields given in more are added, so a note posted with "" has no phone, time,
		// address or intro.
		String body = "tribename=" + URLEncoder.encode(name) + "&tribecate=1&lon=" + at[0] + "&lat=" + at[1] + more;
		// HttpConnector.execute is called directly instead of queueing through RequestManager,
		// with no processor and no tag.
		new HttpConnector().execute(new RequestJob(new HttpRequest(ConstantDef.SERVICE_TUITUI_EVENT_BAOGUANG_CREATE_URL, "POST",
				body.getBytes(), null), null, null, 0));
	}

	/** Starts the app; gives its first tab, fetched. */
	private ListActivity start()
	{
		m_main = AppTestSupport.startApp();
		return (ListActivity) AppTestSupport.currentTab(m_main);
	}

	private static TribeInfoItemBean item(ListActivity list, int i)
	{
		return (TribeInfoItemBean) list.getListAdapter().getItem(i);
	}

	/** A row's line as shown; null when hidden. */
	private static String text(View row, int id)
	{
		TextView view = row.findViewById(id);
		// Any visibility but VISIBLE, GONE or INVISIBLE, counts as hidden.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	private static String string(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void click(View view)
	{
		view.performClick();
		AppTestSupport.idle();
	}

	/** Taps the row, then the item menu's entry (0 share, 1 map, 2 save, 3 SMS). */
	private static void menu(ListActivity list, int row, int entry)
	{
		ListView view = list.getListView();
		// The list view's own adapter puts a header at position 0, so note row r sits at r + 1
		// there while getListAdapter counts from 0.
		view.performItemClick(view.getAdapter().getView(row + 1, null, view), row + 1, row + 1);
		AppTestSupport.idle();
		// Item indexes follow the 0 to 3 order in the method comment.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		AppTestSupport.idle();
	}

	@Test
	public void baoguangListsType30NearestFirstWithTheNotesDetails()
	{
		// The device stands at TIANHE, so the note posted there shows "0米" and the far one a
		// distance ending in "公里".
		AppTestSupport.setDeviceLocation(113.3612, 23.1247);
		post("1-Near", TIANHE, "&phone=13800000000&timestart=2024-05-01+08:30:00&tribeaddress=Road+1&tribeintro=Seen");
		post("1-Far", FAR, "");
		note(true, "1-Praise", TIANHE);
		ListActivity list = start();

		assertEquals(string(R.string.STRING_USER_GET_CONTENT_OK), ShadowToast.getTextOfLatestToast());
		// The type 31 note posted with note(true, ...) is left out, leaving two rows.
		assertEquals(2, list.getListAdapter().getCount());
		View near = list.getListAdapter().getView(0, null, list.getListView());
		assertEquals("1-Near", text(near, R.id.content_item_title));
		assertEquals("0米", text(near, R.id.content_item_distance));
		assertEquals("电话：13800000000", text(near, R.id.content_item_tel));
		// The server time "2024-05-01 08:30:00" is taken as UTC and shown in the default zone as
		// yyyy-MM-dd HH:mm.
		String start = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").format(Instant.parse("2024-05-01T08:30:00Z").atZone(ZoneId.systemDefault()));
		assertEquals("时间：" + start, text(near, R.id.content_item_date));
		assertEquals("地址：Road 1", text(near, R.id.content_item_address));
		assertEquals("曝光内容：Seen", text(near, R.id.content_item_intro));
		View far = list.getListAdapter().getView(1, null, list.getListView());
		assertEquals("1-Far", text(far, R.id.content_item_title));
		assertTrue(text(far, R.id.content_item_distance).endsWith("公里"));
		for (int id : new int[] {R.id.content_item_tel, R.id.content_item_date, R.id.content_item_address, R.id.content_item_intro})
			assertNull(text(far, id));
	}

	@Test
	public void aFetchedListIsNotFetchedAgainOnReturnButRefreshAsks()
	{
		note(false, "1-A", YUEXIU);
		start();
		note(false, "1-B", YUEXIU);
		// 1-B reaches the server after the first fetch; leaving and coming back shows no progress
		// view and still one row, so no new fetch ran.
		AppTestSupport.clickTab(m_main, TuiTuiMainActivity.TAB_ID_TUIYOU);
		ListActivity list = (ListActivity) AppTestSupport.clickTab(m_main, TuiTuiMainActivity.TAB_ID_ZHAOREN);
		assertEquals(View.GONE, list.findViewById(R.id.headerProgressView).getVisibility());
		assertEquals(1, list.getListAdapter().getCount());

		// Only the refresh button fetches again and picks up the second note.
		click(list.findViewById(R.id.bt_group_right));
		AppTestSupport.waitForFetch(list);
		assertEquals(2, list.getListAdapter().getCount());
	}

	@Test
	public void noDataAndFailureToastAndAFailedRequestFreesTheNext() throws Exception
	{
		ListActivity list = start();
		View refresh = list.findViewById(R.id.bt_group_right);
		// An empty server gives the no-data toast on the start-up fetch.
		assertEquals(string(R.string.STRING_USER_GET_CONTENT_NODATA), ShadowToast.getTextOfLatestToast());

		m_server.stop();
		// The second tap comes while the first request is still running and toasts the try-again
		// message instead of sending another.
		refresh.performClick();
		refresh.performClick();
		assertEquals(string(R.string.STRING_USER_GETTING_CONTENT_TRYAGAIN), ShadowToast.getTextOfLatestToast());
		AppTestSupport.waitForFetch(list);
		// Once the failed request ends, the failure toast shows.
		assertEquals(string(R.string.STRING_USER_GET_CONTENT_FAIL), ShadowToast.getTextOfLatestToast());

		m_server = AppTestSupport.startServer();
		note(false, "1-A", YUEXIU);
		// With the server back, a refresh succeeds, so the failure left the list able to fetch
		// again.
		click(refresh);
		AppTestSupport.waitForFetch(list);
		assertEquals(string(R.string.STRING_USER_GET_CONTENT_OK), ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getListAdapter().getCount());
	}

	@Test
	public void thirtyOneNotesMakeTwoPages()
	{
		// 31 notes make ceil(31 / 30) = 2 pages: page 1 has 30 rows with only the next button
		// showing, page 2 has 1 row with next hidden.
		for (int i = 0; i < 31; i++)
			note(false, "1-N" + i, YUEXIU);
		ListActivity list = start();
		TextView header = list.findViewById(R.id.headerTextView);
		View next = list.findViewById(R.id.page_nextBtn), prev = list.findViewById(R.id.page_prevBtn);
		assertEquals("附近信息(1/2)", header.getText().toString());
		assertEquals(30, list.getListAdapter().getCount());
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals(View.GONE, prev.getVisibility());

		click(next);
		assertEquals("附近信息(2/2)", header.getText().toString());
		assertEquals(1, list.getListAdapter().getCount());
		assertEquals(View.GONE, next.getVisibility());

		click(prev);
		assertEquals("附近信息(1/2)", header.getText().toString());
		assertEquals(30, list.getListAdapter().getCount());
	}

	@Test
	public void regionDialogAsksForTheChosenCounty()
	{
		// The device stands at YUEXIU, so that note comes first at start.
		AppTestSupport.setDeviceLocation(113.2668, 23.1289);
		note(false, "1-Tianhe", TIANHE);
		note(false, "1-Yuexiu", YUEXIU);
		ListActivity list = start();
		assertEquals("1-Yuexiu", item(list, 0).m_tribeinfo_tribe_name);

		click(list.findViewById(R.id.titleText));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.spin_xian)).setSelection(1);
		click(dialog.findViewById(R.id.OkDialog));
		AppTestSupport.waitForFetch(list);

		assertFalse(dialog.isShowing());
		assertEquals("广东省-天河区", ((TextView) list.findViewById(R.id.titleText)).getText().toString());
		assertEquals("1-Tianhe", item(list, 0).m_tribeinfo_tribe_name);
		assertEquals("0米", item(list, 0).m_tribeinfo_address2);
	}

	@Test
	public void currentLocationOffersSettingsWithoutALocationAndAsksWithIt()
	{
		// No fix has been simulated yet, so the current-location button closes the region dialog
		// and opens a settings alert titled STRING_TIPS_GPS_CONFIG.
		note(false, "1-Far", FAR);
		note(false, "1-Tianhe", TIANHE);
		ListActivity list = start();
		TextView title = list.findViewById(R.id.titleText);

		click(title);
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog.findViewById(R.id.btnCurrentLocation));
		assertFalse(dialog.isShowing());
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(settings.isShowing());
		assertEquals(string(R.string.STRING_TIPS_GPS_CONFIG), shadowOf(settings).getTitle().toString());
		settings.dismiss();

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(113.3612);
		here.setLatitude(23.1247);
		// After a fix at TIANHE the same button fetches around it, titles the list
		// STRING_EVENT_MY_CURRENT_LOCATION and puts 1-Tianhe first at "0米".
		shadowOf(m_main.getSystemService(LocationManager.class)).simulateLocation(here);
		click(title);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnCurrentLocation));
		AppTestSupport.waitForFetch(list);
		assertEquals(string(R.string.STRING_EVENT_MY_CURRENT_LOCATION), title.getText().toString());
		assertEquals("1-Tianhe", item(list, 0).m_tribeinfo_tribe_name);
		assertEquals("0米", item(list, 0).m_tribeinfo_address2);
	}

	@Test
	public void itemMenuSharesShowsTheMapAndTexts()
	{
		note(false, "1-Seen", YUEXIU);
		ListActivity list = start();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

		menu(list, 0, 0);
		Intent chooser = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The share text is a bracketed tag, the name, then the intro; the expected values show
		// postNote's note carries the intro "1-Seen intro" and the phone 13800000000.
		assertEquals("【曝光】1-Seen 1-Seen intro", send.getStringExtra(Intent.EXTRA_TEXT));

		menu(list, 0, 1);
		Intent map = app.getNextStartedActivity();
		assertEquals(MapItemView.class.getName(), map.getComponent().getClassName());
		// The map entry opens MapItemView with the note's lon and lat, its name as displayname and
		// its phone as displayintro.
		assertEquals(YUEXIU[0] + "," + YUEXIU[1], map.getStringExtra("lon") + "," + map.getStringExtra("lat"));
		assertEquals("1-Seen", map.getStringExtra("displayname"));
		assertEquals("13800000000", map.getStringExtra("displayintro"));

		menu(list, 0, 3);
		Intent sms = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS entry puts the tag, the name and the phone in sms_body.
		assertEquals("【曝光】1-Seen 13800000000", sms.getStringExtra("sms_body"));

		// a note stored without a place
		TribeInfoItemBean stored = new TribeInfoItemBean();
		stored.m_tribeinfo_tribe_id = 9999;
		stored.m_tribeinfo_type = 30;
		TuiTuiMainActivity.m_noticeDatabase.tribeinfo_create(stored);
		// After a refresh the stored row sits beside the fetched one in no fixed order, so its row
		// is found by tribe id.
		click(list.findViewById(R.id.bt_group_right));
		AppTestSupport.waitForFetch(list);
		int row = item(list, 0).m_tribeinfo_tribe_id == 9999 ? 0 : 1;
		menu(list, row, 1);
		// With no place, the map entry only toasts and starts nothing.
		assertEquals(string(R.string.STRING_VIEW_MAP_NO_LOCATION), ShadowToast.getTextOfLatestToast());
		assertNull(app.getNextStartedActivity());
	}

	@Test
	public void itemMenuSaveMarksTheNoteSaved()
	{
		note(false, "1-Kept", YUEXIU);
		ListActivity list = start();
		int id = item(list, 0).m_tribeinfo_tribe_id;

		menu(list, 0, 2);
		assertEquals(string(R.string.STRING_TIPS_FAVORITE_OK), ShadowToast.getTextOfLatestToast());
		// Save sets join type 2 in m_noticeDatabase, and the TUIYOU tab then lists exactly that
		// note.
		assertEquals(2, TuiTuiMainActivity.m_noticeDatabase.tribeinfo_getByTribeinfoID(id).m_tribeinfo_jointype);
		ListActivity saved = (ListActivity) AppTestSupport.clickTab(m_main, TuiTuiMainActivity.TAB_ID_TUIYOU);
		assertEquals(1, saved.getListAdapter().getCount());
		assertEquals("1-Kept", item(saved, 0).m_tribeinfo_tribe_name);
	}

	@Test
	public void aRemovedRowLetsTheLaterNotesMoveUpInBothLists()
	{
		// Three notes of each type at one place, so each tab's list has three rows.
		for (int i = 0; i < 3; i++)
		{
			note(false, "1-B" + i, YUEXIU);
			note(true, "1-Z" + i, YUEXIU);
		}
		ListActivity list = start();
		NoticeZhengBaoGuangAdapter baoguang = (NoticeZhengBaoGuangAdapter) list.getListAdapter();
		// Views for rows 0 to 2 are built first, so every row has had a view before one is
		// removed.
		for (int i = 0; i < 3; i++)
			baoguang.getView(i, null, list.getListView());
		String last = item(list, 2).m_tribeinfo_tribe_name;
		// After remove(0), row 1 must show what row 2 held, so every later row moved up one; the
		// zanmei adapter below must behave the same.
		baoguang.remove(0);
		assertEquals(last, text(baoguang.getView(1, null, list.getListView()), R.id.content_item_title));

		list = (ListActivity) AppTestSupport.clickTab(m_main, TuiTuiMainActivity.TAB_ID_QIUZHI);
		AppTestSupport.waitForFetch(list);
		NoticeZhengZanMeiAdapter zanmei = (NoticeZhengZanMeiAdapter) list.getListAdapter();
		for (int i = 0; i < 3; i++)
			zanmei.getView(i, null, list.getListView());
		last = item(list, 2).m_tribeinfo_tribe_name;
		zanmei.remove(0);
		assertEquals(last, text(zanmei.getView(1, null, list.getListView()), R.id.content_item_title));
	}

	@Test
	public void zanmeiTabListsType31AndItsSaveIsLogged()
	{
		note(false, "1-Exposed", YUEXIU);
		note(true, "1-Praised", YUEXIU);
		start();
		ListActivity list = (ListActivity) AppTestSupport.clickTab(m_main, TuiTuiMainActivity.TAB_ID_QIUZHI);
		AppTestSupport.waitForFetch(list);
		// Only the type 31 note shows on this tab.
		assertEquals(1, list.getListAdapter().getCount());
		int id = item(list, 0).m_tribeinfo_tribe_id;
		assertEquals("1-Praised", item(list, 0).m_tribeinfo_tribe_name);

		menu(list, 0, 2);
		assertEquals(string(R.string.STRING_TIPS_FAVORITE_OK), ShadowToast.getTextOfLatestToast());
		assertEquals(2, TuiTuiMainActivity.m_noticeDatabase.tribeinfo_getByTribeinfoID(id).m_tribeinfo_jointype);
		// Saving from this tab also appends a phone-log line, starting with 2 and the tribe id.
		assertTrue(TuiTuiMainActivity.m_userPreference.getPhoneLog().startsWith("2," + id + ","));
	}
}
