/*
 * Drives the saved-notes tab and the "more" tab of the started app. It checks the screens,
 * intents, dialogs and toasts they produce through Robolectric's shadows. A local test server runs
 * for each test. Helpers write notes straight into the shared database, read the saved list's
 * rows, tap a row and pick from its item menu, and send raw touch events to the "more" rows. m_app
 * captures every activity the app starts, so each test pulls the next started intent and checks
 * it.
 */
package app.obdato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import standin.TuiTuiServer;

@RunWith(RobolectricTestRunner.class)
public class SavedAndMoreTest
{
	private TuiTuiServer m_server;
	private ShadowApplication m_app;

	@Before
	public void setUp() throws Exception
	{
		m_server = AppTestSupport.startServer();
		AppTestSupport.resetApp();
		m_app = shadowOf(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown()
	{
		m_server.stop();
	}

	/** Puts a note in the store: "note<id>", intro "intro<id>", phone 13800000000. */
	private static void store(int tribeId, int type, int joinType, String lon)
	{
		TribeInfoItemBean note = new TribeInfoItemBean();
		note.m_tribeinfo_tribe_id = tribeId;
		note.m_tribeinfo_type = type;
		note.m_tribeinfo_jointype = joinType;
		note.m_tribeinfo_tribe_name = "note" + tribeId;
		note.m_tribeinfo_tribe_intro = "intro" + tribeId;
		note.m_tribeinfo_tel = "13800000000";
		note.m_tribeinfo_lon = lon;
		// A latitude is set only when a longitude is given, so an empty lon stores a note with no
		// location. The map menu then refuses to open for it.
		note.m_tribeinfo_lat = lon.equals("") ? "" : "23.12";
		TuiTuiMainActivity.m_noticeDatabase.tribeinfo_create(note);
	}

	private static ListView listOf(Activity screen)
	{
		return (ListView) screen.findViewById(android.R.id.list);
	}

	/** The titles on the saved list's rows, as the rows show them. */
	private static List<String> rowTitles(ListView list)
	{
		// The saved list carries a header, so its adapter is unwrapped to count and build only the
		// note rows.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++)
			titles.add(((TextView) rows.getView(i, null, list).findViewById(R.id.content_item_title)).getText().toString());
		return titles;
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps the saved list's row (header excluded) and chooses the item menu's entry. */
	private static void choose(ListView list, int position, int menuItem)
	{
		// Adapter position position + 1 skips the header, while the id passed is the plain row
		// index.
		list.performItemClick(list.getAdapter().getView(position + 1, null, list), position + 1, position);
		// In these tests the item menu's entries are used as 0 share, 1 map, 2 text message and 3
		// remove.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(menuItem);
		AppTestSupport.idle();
	}

	private static void send(View row, int action)
	{
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both "now", at point (2, 2) inside the row, with no meta
		// state.
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, 2, 0));
		AppTestSupport.idle();
	}

	/** Touches the more screen's row as a finger does, down then up. */
	private static void touch(Activity more, int rowId)
	{
		// Down then up is needed: as the next test shows, a lift without a press, or one after a
		// cancel, starts nothing.
		send(more.findViewById(rowId), MotionEvent.ACTION_DOWN);
		send(more.findViewById(rowId), MotionEvent.ACTION_UP);
	}

	private SpaceSystemActivity startMore()
	{
		return (SpaceSystemActivity) AppTestSupport.clickTab(AppTestSupport.startApp(), TuiTuiMainActivity.TAB_ID_MORE);
	}

	private Intent sharedIntent()
	{
		// Sharing goes through a chooser, so the real send intent is unwrapped from its
		// EXTRA_INTENT.
		Intent chooser = m_app.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void savedTabListsSavedNotesThirtyAPageAndRemovingTheLastPagesNoteGoesBack()
	{
		TuiTuiMainActivity main = AppTestSupport.startApp();
		// Thirty-one saved notes (join type 2) make two pages. Note 99 has join type 0 and must
		// not appear.
		for (int i = 1; i <= 31; i++)
			store(i, 30, 2, "");
		store(99, 30, 0, "");
		Activity saved = AppTestSupport.clickTab(main, TuiTuiMainActivity.TAB_ID_TUIYOU);
		ListView list = listOf(saved);
		String title = saved.getString(R.string.STRING_TIPS_PAGE_TITLE_INFO);

		assertEquals(title + "(1/2)", text(saved, R.id.headerTextView));
		List<String> first = rowTitles(list);
		assertEquals(30, first.size());
		assertEquals("note1", first.get(0));
		saved.findViewById(R.id.page_nextBtn).performClick();
		assertEquals(title + "(2/2)", text(saved, R.id.headerTextView));
		assertEquals(Arrays.asList("note31"), rowTitles(list));

		// Removing note 31, the only note on page 2, leaves 30 notes on one page. The list falls
		// back to page 1, the header drops its "(x/y)" count and the pager row is hidden.
		choose(list, 0, 3);
		assertEquals(title, text(saved, R.id.headerTextView));
		assertEquals(first, rowTitles(list));
		assertEquals(View.GONE, ((View) saved.findViewById(R.id.page_firstBtn).getParent()).getVisibility());
	}

	@Test
	public void savedItemMenuSharesShowsMapTextsAndRemoves()
	{
		TuiTuiMainActivity main = AppTestSupport.startApp();
		store(1, 30, 2, "113.36");
		store(2, 31, 2, "113.36");
		ListView list = listOf(AppTestSupport.clickTab(main, TuiTuiMainActivity.TAB_ID_TUIYOU));

		choose(list, 0, 0);
		Intent share = sharedIntent();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// For a type-30 note the shared text is the BAOGUANG string filled with the name and
		// intro.
		assertEquals(main.getString(R.string.STRING_SMS_CONTENT_SHARE_BAOGUANG, "note1", "intro1"), share.getStringExtra(Intent.EXTRA_TEXT));

		choose(list, 0, 1);
		assertEquals(MapItemView.class.getName(), m_app.getNextStartedActivity().getComponent().getClassName());

		choose(list, 0, 2);
		Intent sms = m_app.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The text message body uses the same resource filled with name, phone and intro.
		assertEquals(main.getString(R.string.STRING_SMS_CONTENT_SHARE_BAOGUANG, "note1", "13800000000", "intro1"),
				sms.getStringExtra("sms_body"));

		choose(list, 0, 3);
		assertEquals(Arrays.asList("note2"), rowTitles(list));
		// Remove only resets the note's join type to 0; the row itself stays in the database.
		assertEquals(0, TuiTuiMainActivity.m_noticeDatabase.tribeinfo_getByTribeinfoID(1).m_tribeinfo_jointype);
	}

	@Test
	public void savedZanmeiNoteSharesItsOwnTextAndANoteWithoutPlaceHasNoMap()
	{
		TuiTuiMainActivity main = AppTestSupport.startApp();
		store(1, 31, 2, "");
		ListView list = listOf(AppTestSupport.clickTab(main, TuiTuiMainActivity.TAB_ID_TUIYOU));

		choose(list, 0, 0);
		// A type-31 note shares the ZANMEI string instead.
		assertEquals(main.getString(R.string.STRING_SMS_CONTENT_SHARE_ZANMEI, "note1", "intro1"), sharedIntent().getStringExtra(Intent.EXTRA_TEXT));

		choose(list, 0, 1);
		assertNull(m_app.getNextStartedActivity());
		// With no location, the map entry starts nothing and shows the no-location toast.
		assertEquals(main.getString(R.string.STRING_VIEW_MAP_NO_LOCATION), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapItemViewShowsTheNoteFromTheMapMenu()
	{
		TuiTuiMainActivity main = AppTestSupport.startApp();
		store(1, 30, 2, "113.36");
		choose(listOf(AppTestSupport.clickTab(main, TuiTuiMainActivity.TAB_ID_TUIYOU)), 0, 1);

		MapItemView map = Robolectric.buildActivity(MapItemView.class, m_app.getNextStartedActivity()).setup().get();
		assertEquals("note1", text(map, R.id.titleText));
		// The map screen shows the phone, then "lon,lat" on the next line.
		assertEquals("13800000000\n113.36,23.12", text(map, R.id.item_text));
	}

	@Test
	public void moreRowsOpenTheirScreensAndTheShareChooser()
	{
		SpaceSystemActivity more = startMore();
		assertEquals(View.VISIBLE, more.findViewById(R.id.app_more_app_tuijian_layout).getVisibility());

		// Rows and expected screens are paired by index; each touch must start exactly that
		// activity.
		int[] rows = {R.id.app_more_baoguang_new_layout, R.id.app_more_zanmei_new_layout, R.id.app_more_app_tuijian_layout,
				R.id.app_more_app_about_layout};
		Class<?>[] screens = {NewZhengBaoGuangActivity.class, NewZhengZanMeiActivity.class, NoticeListAppTuiJianActivity.class,
				AppAboutActivity.class};
		for (int i = 0; i < rows.length; i++)
		{
			touch(more, rows[i]);
			assertEquals(screens[i].getName(), m_app.getNextStartedActivity().getComponent().getClassName());
		}

		touch(more, R.id.app_more_sns_share_layout);
		assertEquals(more.getString(R.string.STRING_SMS_CONTENT_TUIJIAN), sharedIntent().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void moreRowOpensNothingForALiftWithoutPressOrACancelledPress()
	{
		SpaceSystemActivity more = startMore();
		View row = more.findViewById(R.id.app_more_app_about_layout);

		// An ACTION_UP with no earlier ACTION_DOWN is ignored.
		send(row, MotionEvent.ACTION_UP);
		send(row, MotionEvent.ACTION_DOWN);
		assertTrue(row.isPressed());
		// The cancel clears the pressed state, so the following ACTION_UP starts nothing.
		send(row, MotionEvent.ACTION_CANCEL);
		send(row, MotionEvent.ACTION_UP);
		assertFalse(row.isPressed());
		assertNull(m_app.getNextStartedActivity());
	}

	@Test
	public void clearDataAsksThenEmptiesTheStoreAndPhoneLog()
	{
		SpaceSystemActivity more = startMore();
		store(1, 30, 2, "");
		store(2, 31, 0, "");
		TuiTuiMainActivity.m_userPreference.addPhoneLogItem(1, 1, 1L, "113.36", "23.12");
		String log = TuiTuiMainActivity.m_userPreference.getPhoneLog();

		touch(more, R.id.app_more_clear_data_layout);
		// Declining the confirmation leaves both the saved note and the phone log unchanged.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppTestSupport.idle();
		assertEquals(1, TuiTuiMainActivity.m_noticeDatabase.tribeinfo_getByJoinType(2).size());
		assertEquals(log, TuiTuiMainActivity.m_userPreference.getPhoneLog());

		touch(more, R.id.app_more_clear_data_layout);
		// Confirming empties notes of both join types, clears the phone log to "" and shows the
		// success toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		assertTrue(TuiTuiMainActivity.m_noticeDatabase.tribeinfo_getByJoinType(2).isEmpty());
		assertTrue(TuiTuiMainActivity.m_noticeDatabase.tribeinfo_getByJoinType(0).isEmpty());
		assertEquals("", TuiTuiMainActivity.m_userPreference.getPhoneLog());
		assertEquals(more.getString(R.string.STRING_TIPS_DELETE_SUCCESS), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsNameAndVersionDialsAndCloses()
	{
		touch(startMore(), R.id.app_more_app_about_layout);
		AppAboutActivity about = Robolectric.buildActivity(AppAboutActivity.class, m_app.getNextStartedActivity()).setup().get();

		// The version label is the app name followed by "-" and the version.
		assertEquals(about.getString(R.string.app_name) + "-1.50", text(about, R.id.app_name_version));
		about.findViewById(R.id.btnMakeCall).performClick();
		Intent dial = m_app.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10000000000", dial.getDataString());
		// The left title-bar button finishes the screen.
		about.findViewById(R.id.bt_group_left).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void recommendedAppsListTheServersAppsAndATapOpensTheLink() throws Exception
	{
		// The test reads the same apps file the test server serves, so the list is checked against
		// its names, intros and URLs in order.
		JSONArray apps = new JSONArray(new String(Files.readAllBytes(new File("stubs/server/apps.json").toPath()), StandardCharsets.UTF_8));
		touch(startMore(), R.id.app_more_app_tuijian_layout);
		NoticeListAppTuiJianActivity screen = Robolectric.buildActivity(NoticeListAppTuiJianActivity.class, m_app.getNextStartedActivity()).setup().get();
		// The list loads asynchronously from the server, so the test waits until an adapter is
		// set.
		AppTestSupport.waitFor(() -> screen.getListAdapter() != null);

		ListView list = screen.getListView();
		assertEquals(apps.length(), list.getAdapter().getCount());
		for (int i = 0; i < apps.length(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(apps.getJSONObject(i).getString("name"), ((TextView) row.findViewById(R.id.content_item_title)).getText().toString());
			assertEquals(apps.getJSONObject(i).getString("intro"), ((TextView) row.findViewById(R.id.content_item_intro)).getText().toString());
		}
		// Tapping row 1 opens that app's URL with ACTION_VIEW.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent open = m_app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(apps.getJSONObject(1).getString("url"), open.getDataString());
	}

	@Test
	public void recommendedAppsToastWhenTheServerFailsOrRefuses() throws Exception
	{
		SpaceSystemActivity more = startMore();
		String fail = more.getString(R.string.STRING_USER_GET_CONTENT_FAIL);
		// With no server listening, the screen shows the fail toast and never sets an adapter.
		m_server.stop();
		touch(more, R.id.app_more_app_tuijian_layout);
		Intent intent = m_app.getNextStartedActivity();
		NoticeListAppTuiJianActivity down = Robolectric.buildActivity(NoticeListAppTuiJianActivity.class, intent).setup().get();
		AppTestSupport.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(down.getListAdapter());

		// a server that answers, but not with status 200 (its apps file is missing)
		m_server = new TuiTuiServer(m_server.getPort(), new File("stubs/server/no-such-apps.json"));
		m_server.start();
		// Reset so the wait below cannot match the toast left over from the first failure.
		ShadowToast.reset();
		NoticeListAppTuiJianActivity refused = Robolectric.buildActivity(NoticeListAppTuiJianActivity.class, intent).setup().get();
		AppTestSupport.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(refused.getListAdapter());
	}
}
