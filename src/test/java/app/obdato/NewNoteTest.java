/*
 * Robolectric tests of the two new-note forms, NewZhengBaoGuangActivity and
 * NewZhengZanMeiActivity, each opened from a list tab's left header button. The helpers fill a
 * form as a user does: title text, category spinner, place from the MapItemizedOverlay picker's
 * current-location button, body text, and start time from the DateTimePicker dialog, then tap
 * post. Tests check the missing-field toast, the body counter, the time dialog's set, cancel and
 * reset buttons, what the server and m_noticeDatabase hold after a post, that the lists show the
 * new note, and that a failed post leaves the form open for another try. setUp fixes the device
 * location at 113.3612, 23.1247, which is what the picker puts on the form.
 */
package app.obdato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ptashek.widgets.datetimepicker.DateTimePicker;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.TuiTuiServer;

@RunWith(RobolectricTestRunner.class)
public class NewNoteTest
{
	private TuiTuiServer m_server;
	/**
	 * Set by openForm; tests later read its tabs to find the posted note in the lists.
	 */
	private TuiTuiMainActivity m_main;

	@Before
	public void setUp() throws Exception
	{
		m_server = AppTestSupport.startServer();
		AppTestSupport.resetApp();
		AppTestSupport.setDeviceLocation(113.3612, 23.1247);
	}

	@After
	public void tearDown()
	{
		m_server.stop();
	}

	@Test
	public void emptyPostListsTheFourMissingFieldsInOneToastAndSendsNothing() throws Exception
	{
		Activity form = openForm(TuiTuiMainActivity.TAB_ID_ZHAOREN, NewZhengBaoGuangActivity.class);
		int toasts = ShadowToast.shownToastCount();

		// With nothing filled, one tap must add exactly one toast.
		tap(form, R.id.bt_group_right);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// The four messages are joined in the order title, category, place, intro, with no
		// separator.
		assertEquals(form.getString(R.string.STRING_EVENT_ERROR_NO_BAOGUANG_TITLE) + form.getString(R.string.STRING_EVENT_ERROR_NO_BAOGUANG_LEIBIE)
				+ form.getString(R.string.STRING_EVENT_ERROR_NO_LOCATION) + form.getString(R.string.STRING_EVENT_ERROR_NO_BAOGUANG_INTRO),
				ShadowToast.getTextOfLatestToast());
		// No dialog appears, the form stays open and the server holds no type 30 note, so nothing
		// was sent.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(form.isFinishing());
		assertEquals(0, AppTestSupport.serverNotes(30).length());
	}

	@Test
	public void counterFollowsTheBodyUpToItsLimit()
	{
		Activity form = openForm(TuiTuiMainActivity.TAB_ID_ZHAOREN, NewZhengBaoGuangActivity.class);
		TextView counter = form.findViewById(R.id.textview_num_typed);
		// The counter shows the body length through the STRING_TIPS_INPUT_LIMIT format: 0 when
		// empty, 7 for the seven-character text, and 300 for a 301-character text, so it never
		// passes 300.
		assertEquals(form.getString(R.string.STRING_TIPS_INPUT_LIMIT, 0), counter.getText().toString());

		text(form, R.id.textBody, "路口有人闯红灯");
		assertEquals(form.getString(R.string.STRING_TIPS_INPUT_LIMIT, 7), counter.getText().toString());
		text(form, R.id.textBody, "x".repeat(301));
		assertEquals(form.getString(R.string.STRING_TIPS_INPUT_LIMIT, 300), counter.getText().toString());
	}

	@Test
	public void timeDialogWritesTheChosenTimeAndCancelWritesNothing()
	{
		Activity form = openForm(TuiTuiMainActivity.TAB_ID_ZHAOREN, NewZhengBaoGuangActivity.class);
		TextView start = form.findViewById(R.id.startContent);

		tap(form, R.id.btnSetStartTime);
		Dialog dialog = ShadowDialog.getLatestDialog();
		setPicker(dialog, 2024, Calendar.MARCH, 5, 9, 5);
		// Cancel closes the dialog and leaves startContent empty, even though the wheels were
		// turned first.
		dialog.findViewById(R.id.CancelDialog).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("", start.getText().toString());

		// The written time has a 1-based month and no zero padding: March 5 at 21:07 shows as
		// "2024/3/5 21:7".
		setTime(form, 2024, Calendar.MARCH, 5, 21, 7);
		assertEquals("2024/3/5 21:7", start.getText().toString());

		tap(form, R.id.btnSetStartTime);
		dialog = ShadowDialog.getLatestDialog();
		setPicker(dialog, 2001, Calendar.JANUARY, 1, 1, 1);
		// Reset moves the wheels back to now before Set, so the 2001 chosen above is dropped and
		// the text starts with the current year.
		dialog.findViewById(R.id.ResetDateTime).performClick();
		dialog.findViewById(R.id.SetDateTime).performClick();
		assertTrue(start.getText().toString().startsWith(Calendar.getInstance().get(Calendar.YEAR) + "/"));
	}

	@Test
	public void filledFormPostsAndTheNoteIsStoredListedAndSaved() throws Exception
	{
		Activity form = openForm(TuiTuiMainActivity.TAB_ID_ZHAOREN, NewZhengBaoGuangActivity.class);
		// Spinner position 2 is stored as m_tribeinfo_cate 2, and the stored name gets a category
		// label and a hyphen before the typed title.
		fill(form, "闯红灯", 2, "早高峰路口有车闯红灯");
		setTime(form, 2024, Calendar.MARCH, 5, 8, 30);
		form.findViewById(R.id.bt_group_right).performClick();
		form.findViewById(R.id.bt_group_right).performClick(); // a second tap while sending sends nothing

		AppTestSupport.waitFor(form::isFinishing);
		assertEquals(form.getString(R.string.STRING_USER_EVENTCREATE_OK), ShadowToast.getTextOfLatestToast());
		// A single note on the server shows the second tap did not post again.
		assertEquals(1, AppTestSupport.serverNotes(30).length());
		int id = AppTestSupport.serverNotes(30).getJSONObject(0).getInt("tribeid");
		// The local copy is found by the tribeid the server gave; join type 2 is what puts it in
		// the TUIYOU tab checked at the end.
		TribeInfoItemBean note = TuiTuiMainActivity.m_noticeDatabase.tribeinfo_getByTribeinfoID(id);
		assertEquals(30, note.m_tribeinfo_type);
		assertEquals(2, note.m_tribeinfo_jointype);
		assertEquals("交通违章-闯红灯", note.m_tribeinfo_tribe_name);
		assertEquals(2, note.m_tribeinfo_cate);
		assertEquals("113.3612", note.m_tribeinfo_lon);
		assertEquals("早高峰路口有车闯红灯", note.m_tribeinfo_tribe_intro);
		// The expected start is built in the default zone with seconds and milliseconds cleared,
		// as the dialog sets only down to minutes.
		Calendar when = Calendar.getInstance();
		when.clear();
		when.set(2024, Calendar.MARCH, 5, 8, 30);
		assertEquals(when.getTimeInMillis(), note.m_tribeinfo_timestart);

		// The first tab updates in the background, hence waitFor; the TUIYOU tab must list the
		// note as soon as it is opened.
		AppTestSupport.waitFor(() -> shows(AppTestSupport.currentTab(m_main), id));
		assertTrue(shows(AppTestSupport.clickTab(m_main, TuiTuiMainActivity.TAB_ID_TUIYOU), id));
	}

	@Test
	public void unreachableServerToastsTheDefaultFailureAndTheFormStaysForAnotherTry() throws Exception
	{
		Activity form = openForm(TuiTuiMainActivity.TAB_ID_ZHAOREN, NewZhengBaoGuangActivity.class);
		fill(form, "乱扔垃圾", 1, "有人从车窗扔垃圾");
		// Stopping the server after filling makes only the post fail: the default failure toast
		// shows, nothing of type 30 is stored and the form stays open.
		m_server.stop();
		tap(form, R.id.bt_group_right);

		String fail = form.getString(R.string.STRING_TIPS_DEFAULT_EVENTCREATE_FAIL);
		AppTestSupport.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
		assertTrue(TuiTuiMainActivity.m_noticeDatabase.tribeinfo_getByType(30).isEmpty());

		// A new server lets the same filled form post on the next tap, storing exactly one note.
		m_server = AppTestSupport.startServer();
		tap(form, R.id.bt_group_right);
		AppTestSupport.waitFor(form::isFinishing);
		assertEquals(1, TuiTuiMainActivity.m_noticeDatabase.tribeinfo_getByType(30).size());
	}

	@Test
	public void zanmeiFormNamesItsOwnMissingFieldsAndPostsType31() throws Exception
	{
		Activity form = openForm(TuiTuiMainActivity.TAB_ID_QIUZHI, NewZhengZanMeiActivity.class);
		// The zanmei form names its own title, category and intro errors but shares the location
		// message.
		tap(form, R.id.bt_group_right);
		assertEquals(form.getString(R.string.STRING_EVENT_ERROR_NO_ZANMEI_TITLE) + form.getString(R.string.STRING_EVENT_ERROR_NO_ZANMEI_LEIBIE)
				+ form.getString(R.string.STRING_EVENT_ERROR_NO_LOCATION) + form.getString(R.string.STRING_EVENT_ERROR_NO_ZANMEI_INTRO),
				ShadowToast.getTextOfLatestToast());

		fill(form, "扶老人过马路", 1, "小学生扶老人过马路");
		setTime(form, 2024, Calendar.MAY, 20, 16, 0);
		assertEquals("2024/5/20 16:0", ((TextView) form.findViewById(R.id.startContent)).getText().toString());
		tap(form, R.id.bt_group_right);

		AppTestSupport.waitFor(form::isFinishing);
		assertEquals(form.getString(R.string.STRING_USER_EVENTCREATE_OK), ShadowToast.getTextOfLatestToast());
		// Type 31 notes are kept apart on the server: none appears under type 30.
		assertEquals(0, AppTestSupport.serverNotes(30).length());
		int id = AppTestSupport.serverNotes(31).getJSONObject(0).getInt("tribeid");
		TribeInfoItemBean note = TuiTuiMainActivity.m_noticeDatabase.tribeinfo_getByTribeinfoID(id);
		assertEquals(31, note.m_tribeinfo_type);
		assertEquals(2, note.m_tribeinfo_jointype);
		assertEquals("助人为乐-扶老人过马路", note.m_tribeinfo_tribe_name);
		AppTestSupport.waitFor(() -> shows(AppTestSupport.currentTab(m_main), id));
	}

	@Test
	public void placePickerTakesACountyRefusesWithoutAPointAndBackCancels()
	{
		Activity form = openForm(TuiTuiMainActivity.TAB_ID_ZHAOREN, NewZhengBaoGuangActivity.class);
		tap(form, R.id.btnSetLocation);
		ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		Activity picker = Robolectric.buildActivity(MapItemizedOverlay.class, started.intent).setup().get();

		// With the stored location blanked, the current-location button toasts
		// string_tips_location_no_open, and confirming with no point toasts
		// string_tips_location_select_novalue and keeps the picker open.
		TuiTuiMainActivity.m_userPreference.setCurrentLocation("", "");
		tap(picker, R.id.btnCurrentLocation);
		assertEquals(picker.getString(R.string.string_tips_location_no_open), ShadowToast.getTextOfLatestToast());
		tap(picker, R.id.bt_group_right);
		assertEquals(picker.getString(R.string.string_tips_location_select_novalue), ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());

		tap(picker, R.id.btnSetLocation);
		// OK on the region dialog without changing it picks the county shown first; its code comes
		// back as the adminname extra, 440104, while the form receives only "lon,lat".
		ShadowDialog.getLatestDialog().findViewById(R.id.OkDialog).performClick();
		assertEquals("广东省-广州市-越秀区 113.2668,23.1289", ((TextView) picker.findViewById(R.id.locationContent)).getText().toString());
		tap(picker, R.id.bt_group_right);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent data = shadowOf(picker).getResultIntent();
		assertEquals("440104", data.getStringExtra("adminname"));
		shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, data);
		assertEquals("113.2668,23.1289", ((TextView) form.findViewById(R.id.locationContent)).getText().toString());

		// A second picker closed through its left button finishes with RESULT_CANCELED.
		Activity again = Robolectric.buildActivity(MapItemizedOverlay.class, started.intent).setup().get();
		tap(again, R.id.bt_group_left);
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
	}

	/** Starts the app, taps the tab's post button and launches the form it asks for. */
	private Activity openForm(int tab, Class<? extends Activity> cls)
	{
		m_main = AppTestSupport.startApp();
		// The TAB_ID_ZHAOREN list is the tab shown at start; any other tab is clicked first.
		Activity list = tab == TuiTuiMainActivity.TAB_ID_ZHAOREN ? AppTestSupport.currentTab(m_main) : AppTestSupport.clickTab(m_main, tab);
		// The list's first fetch is allowed to finish before its post button is tapped.
		AppTestSupport.waitForFetch(list);
		tap(list, R.id.bt_group_left);
		// Robolectric records the started intent without launching it, so the form is built here
		// from that intent after its class is checked.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Title, category (spinner position), place from the picker's "locate" and body. */
	private static void fill(Activity form, String title, int category, String body)
	{
		text(form, R.id.titleContent, title);
		((Spinner) form.findViewById(R.id.cateContent)).setSelection(category);
		// Idling lets the spinner's selection callback run before the picker is opened.
		AppTestSupport.idle();

		tap(form, R.id.btnSetLocation);
		ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		// The form asks for the place with request code 6; receiveResult hands it the picker's own
		// result code and intent, after which it shows the device location as "lon,lat".
		assertEquals(6, started.requestCode);
		Activity picker = Robolectric.buildActivity(MapItemizedOverlay.class, started.intent).setup().get();
		tap(picker, R.id.btnCurrentLocation);
		tap(picker, R.id.bt_group_right);
		assertTrue(picker.isFinishing());
		shadowOf(form).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("113.3612,23.1247", ((TextView) form.findViewById(R.id.locationContent)).getText().toString());

		text(form, R.id.textBody, body);
	}

	private static void setTime(Activity form, int year, int month, int day, int hour, int minute)
	{
		tap(form, R.id.btnSetStartTime);
		Dialog dialog = ShadowDialog.getLatestDialog();
		setPicker(dialog, year, month, day, hour, minute);
		dialog.findViewById(R.id.SetDateTime).performClick();
		assertFalse(dialog.isShowing());
	}

	/** Turns the dialog's date and time wheels, as a user does. */
	private static void setPicker(Dialog dialog, int year, int month, int day, int hour, int minute)
	{
		// Child 0 of the DateTimePicker is taken as its DatePicker and child 1 as its TimePicker;
		// updateDate takes a 0-based month, as the Calendar constants are.
		DateTimePicker picker = dialog.findViewById(R.id.DateTimePicker);
		((DatePicker) picker.getChildAt(0)).updateDate(year, month, day);
		TimePicker time = (TimePicker) picker.getChildAt(1);
		time.setHour(hour);
		time.setMinute(minute);
	}

	private static boolean shows(Activity list, int id)
	{
		// Expects a ListActivity whose adapter items are TribeInfoItemBean, and scans every row
		// for a matching tribe id.
		ListAdapter adapter = ((ListActivity) list).getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (((TribeInfoItemBean) adapter.getItem(i)).m_tribeinfo_tribe_id == id)
				return true;
		return false;
	}

	private static void text(Activity a, int id, String s)
	{
		((TextView) a.findViewById(id)).setText(s);
	}

	private static void tap(Activity a, int id)
	{
		// Idling after the click runs any work the click handler posted before the caller asserts.
		a.findViewById(id).performClick();
		AppTestSupport.idle();
	}
}
