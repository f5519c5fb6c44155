/*
 * Drives three cascading picker dialogs (region, phone category and job category) through their
 * spinners, and checks what each hands back to its listener. It also checks AsyncImageLoader's
 * download, callback and cache behaviour, and FileUploadController's replies and "-1" failures.
 * Finally it checks parsing of member XML into the tuiyou store. A local test server is started
 * before each test and stopped after it. Every listener writes its arguments into m_picked, so a
 * test compares a single list of strings.
 */
package app.obdato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.handclient.browser.Anchor;
import com.handclient.common.ConstantDef;
import com.handclient.network.HttpConnector;
import com.handclient.network.HttpRequest;
import com.handclient.network.RequestJob;

import ece.xml.KXMLparser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.TuiTuiServer;

@RunWith(RobolectricTestRunner.class)
public class PickersAndHelpersTest
{
	/**
	 * Upload endpoint on the app's configured server address, which the local test server answers.
	 */
	private static final String UPLOAD = ConstantDef.SERVER_ADDRESS + "tuitui/upload";

	private TuiTuiServer m_server;
	private final List<String> m_picked = new ArrayList<String>();

	@Before
	public void setUp() throws Exception
	{
		m_server = AppTestSupport.startServer();
		AppTestSupport.resetApp();
		// Spinner.setSelection calls back later from layout, as on a device, not at once as Robolectric fakes it
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void tearDown()
	{
		// Cleared so later test classes get Robolectric's default immediate spinner callbacks
		// again.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		m_server.stop();
	}

	/**
	 * Values are stored as strings, so numeric codes and text names can be checked together in one
	 * Arrays.asList.
	 */
	private void picked(Object... values)
	{
		for (Object v : values)
			m_picked.add(String.valueOf(v));
	}

	private static Spinner spin(int id)
	{
		// Always looks in the most recent dialog, so after a picker is reopened the same ids
		// resolve to the new dialog's spinners.
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	private static void select(int id, int position)
	{
		spin(id).setSelection(position);
		// Idling delivers the selection callback, which refills the dependent spinners before the
		// caller reads them.
		AppTestSupport.idle();
	}

	private static List<String> items(int id)
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < spin(id).getCount(); i++)
			names.add((String) spin(id).getItemAtPosition(i));
		return names;
	}

	private static void ok()
	{
		ShadowDialog.getLatestDialog().findViewById(R.id.OkDialog).performClick();
		// Idling lets the dialog's OK handler run and call the listener before the caller checks
		// m_picked.
		AppTestSupport.idle();
	}

	private static String fetch(String url)
	{
		HttpConnector conn = new HttpConnector();
		// Synchronous GET through the app's own connector; the body is read back with the platform
		// default charset.
		conn.execute(new RequestJob(new HttpRequest(url, "GET", null, null), null, null, 0));
		return new String(conn.getResponseData());
	}

	@Test
	public void diquPickerCascadesHandsBackTheCountyAndReopensThere()
	{
		Activity host = AppTestSupport.currentTab(AppTestSupport.startApp());
		// Opening with from = 5 starts on the first province and its first city, so the county
		// spinner initially lists that city's districts.
		assertTrue(new DialogDiquSelect().openDiquDialog(host, 5, (from, code, user, lon, lat, sheng, di, xian) -> picked(from, code, lon, lat, sheng, di, xian)));
		AppTestSupport.idle();
		assertEquals(Arrays.asList("越秀区", "天河区"), items(R.id.spin_xian));

		// Changing the province resets the city list and, through it, the county list to the new
		// province's first city.
		select(R.id.spin_sheng, 1);
		assertEquals(Arrays.asList("杭州市", "宁波市"), items(R.id.spin_di));
		assertEquals(Arrays.asList("上城区", "西湖区"), items(R.id.spin_xian));
		select(R.id.spin_di, 1);
		assertEquals(Arrays.asList("海曙区", "鄞州区"), items(R.id.spin_xian));
		select(R.id.spin_xian, 1);
		ok();
		// The listener receives from (5), the county code, longitude, latitude and the three
		// names. Its user argument is not recorded.
		assertEquals(Arrays.asList("5", "330212", "121.5470", "29.8170", "浙江省", "宁波市", "鄞州区"), m_picked);

		// Reopening with a null listener only shows the saved choice: the dialog restores the
		// county picked before.
		new DialogDiquSelect().openDiquDialog(host, 5, null);
		AppTestSupport.idle();
		assertEquals("浙江省", spin(R.id.spin_sheng).getSelectedItem());
		assertEquals("宁波市", spin(R.id.spin_di).getSelectedItem());
		assertEquals("鄞州区", spin(R.id.spin_xian).getSelectedItem());
	}

	@Test
	public void dianHuaPickerHandsBackTheSecondLevel()
	{
		Activity host = AppTestSupport.currentTab(AppTestSupport.startApp());
		new DialogDianHuaFenLeiSelect().openDiquDialog(host, 3, (from, code, my, lon, lat, sheng, di, xian) -> picked(from, code, sheng, di));
		AppTestSupport.idle();
		select(R.id.spin_sheng, 1);
		assertEquals(Arrays.asList("订餐外卖", "家政维修", "出租车"), items(R.id.spin_di));
		select(R.id.spin_di, 2);
		ok();
		// The hand-back is from (3), the second-level entry's code, and the first- and
		// second-level names.
		assertEquals(Arrays.asList("3", "203", "生活服务", "出租车"), m_picked);
	}

	@Test
	public void zhaoPinPickerHandsBackTheIdAndTheNameWithTheNote()
	{
		Activity host = AppTestSupport.currentTab(AppTestSupport.startApp());
		// The listener is kept in a variable so that the reopened dialog reports into the same
		// m_picked list.
		DialogFenLeiZhaoPinSelect.OnFenLeiZhaoPinSelectListener listener = (from, id, u, lon, lat, sheng, di, xian) -> picked(id, sheng, di);
		new DialogFenLeiZhaoPinSelect().openDiquDialog(host, 1, listener);
		AppTestSupport.idle();
		select(R.id.spin_sheng, 2);
		assertEquals(Arrays.asList("快递员", "司机", "仓库管理员"), items(R.id.spin_di));
		select(R.id.spin_di, 1);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.titleBeiZhuContent)).setText(" 夜班 ");
		ok();
		// reopened at that choice; without a note the name stays bare
		new DialogFenLeiZhaoPinSelect().openDiquDialog(host, 1, listener);
		AppTestSupport.idle();
		// OK is pressed without changing any spinner, so the second hand-back proves the dialog
		// reopened at the previous choice.
		ok();
		assertEquals(Arrays.asList("302", "物流运输", "司机-夜班", "302", "物流运输", "司机"), m_picked);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes real PNGs
	public void imageLoaderDownloadsOnceRoundsAndCaches() throws Exception
	{
		AppTestSupport.startApp();
		// A 20x20 red PNG is uploaded to the test server so that the loader has a real URL to
		// download from.
		Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "red.png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String url = new FileUploadController().uploadOneMedia(UPLOAD, png.getPath(), new Anchor());

		// The overriding loader counts calls to loadImageFromUrl, so the test can tell how many
		// real downloads happened.
		final int[] downloads = {0};
		AsyncImageLoader loader = new AsyncImageLoader()
		{
			@Override
			protected Bitmap loadImageFromUrl(String fileid, String strPath, String imageUrl, boolean bSave)
			{
				downloads[0]++;
				return super.loadImageFromUrl(fileid, strPath, imageUrl, bSave);
			}
		};
		final List<Drawable> got = new ArrayList<Drawable>();
		// Callbacks must arrive on the main looper with err 1, one per request.
		AsyncImageLoader.ImageCallback callback = (drawable, fileid, err) -> {
			assertEquals(Looper.getMainLooper(), Looper.myLooper());
			assertEquals(1, err);
			got.add(drawable);
		};
		assertNull(loader.loadImageDrawable(url, true, callback));
		// Both first requests return null at once and are served asynchronously. The download
		// counter shows that a single download answers both.
		assertNull(loader.loadImageDrawable(url, true, callback));
		AppTestSupport.waitFor(() -> got.size() == 2);
		assertEquals(1, downloads[0]);
		Bitmap shown = ((BitmapDrawable) got.get(0)).getBitmap();
		// The corner pixel comes back fully transparent while the centre stays red.
		assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
		assertEquals(Color.RED, shown.getPixel(10, 10));

		// The third request for the same URL returns the cached drawable synchronously, with no
		// callback and no new download.
		Drawable cached = loader.loadImageDrawable(url, true, callback);
		assertEquals(Color.RED, ((BitmapDrawable) cached).getBitmap().getPixel(10, 10));
		AppTestSupport.idle();
		assertEquals(2, got.size());
		assertEquals(1, downloads[0]);

		// not saved: the image comes from the downloaded bytes
		String unsaved = new FileUploadController().uploadOneMedia(UPLOAD, png.getPath(), new Anchor());
		// Passing false for saving still yields a red image delivered through the callback.
		assertNull(loader.loadImageDrawable(unsaved, false, callback));
		AppTestSupport.waitFor(() -> got.size() == 3);
		assertEquals(Color.RED, ((BitmapDrawable) got.get(2)).getBitmap().getPixel(10, 10));
	}

	@Test
	public void uploadKeepsTheReplyOrGivesMinusOne() throws Exception
	{
		File text = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.txt");
		Files.write(text.toPath(), "hello".getBytes());
		FileUploadController up = new FileUploadController();
		String url = up.uploadOneMedia(UPLOAD, text.getPath(), new Anchor());
		assertEquals("hello", fetch(url));
		// After an upload, the controller keeps the reply's content type and the reply body, which
		// is the returned URL.
		assertEquals("text/plain; charset=UTF-8", up.getPageContentType());
		assertEquals(url, new String(up.getPageContent()));

		// Reusing the controller that already uploaded gives a second, distinct URL for the raw
		// bytes.
		String url2 = up.doUploadImageData("1", 0, "bytes".getBytes(), "b.bin", null);
		assertNotEquals(url, url2);
		assertEquals("bytes", fetch(url2));

		assertEquals("-1", up.uploadOneMedia(UPLOAD, text.getPath() + ".missing", new Anchor()));
		// A fresh controller that has not yet uploaded through uploadOneMedia gets "-1" from
		// doUploadImageData.
		assertEquals("-1", new FileUploadController().doUploadImageData("1", 0, "x".getBytes(), "x.bin", null));
		m_server.stop();
		// With the server stopped, a failed connection also yields "-1" rather than an exception.
		assertEquals("-1", up.uploadOneMedia(UPLOAD, text.getPath(), new Anchor()));
	}

	@Test
	public void tuiyouItemsUpdateOrCreateMembersAndSkipThoseWithoutId()
	{
		TuiTuiMainActivity main = AppTestSupport.startApp();
		NoticeListPoiSaveActivity saved = (NoticeListPoiSaveActivity) AppTestSupport.clickTab(main, TuiTuiMainActivity.TAB_ID_TUIYOU);
		NoticeDatabase db = TuiTuiMainActivity.m_noticeDatabase;
		// Member 5 is stored first, so the parse must update this row rather than add another.
		long row = db.tuiyou_create(new TuiyouItemBean(0, 5, "old", "", "", 0, 0, 0, 0L, 0L));

		String xml = "<root><item><memberid>5</memberid><nick>新</nick><icon>i</icon><intro>hi</intro><isadd>1</isadd><noticenum>3</noticenum></item>"
				+ "<item><memberid>6</memberid><nick>b</nick></item><item><nick>nobody</nick></item></root>";
		assertTrue(saved.parserTuiyouNearby(KXMLparser.parser(xml.getBytes()), 1));
		TuiyouItemBean five = db.tuiyou_getByTuiyouID(5);
		// The same row id proves an update in place. All parsed fields replace the old ones, and
		// m_is_friend becomes 1.
		assertEquals(row, five.m_id);
		assertEquals(Arrays.asList("新", "i", "hi", "1", "3", "1"), Arrays.asList(five.m_member_nick, five.m_member_icon, five.m_member_intro,
				"" + five.m_is_add, "" + five.m_notice_num, "" + five.m_is_friend));
		assertEquals(1, db.tuiyou_getByTuiyouID(6).m_is_friend);
		// The item without a memberid is not stored, so no member 0 exists.
		assertNull(db.tuiyou_getByTuiyouID(0));

		// XML with no item elements makes the parser return false.
		assertFalse(saved.parserTuiyouNearby(KXMLparser.parser("<root><x/></root>".getBytes()), 1));
	}
}
