/*
 * Direct tests of NoticeDatabase on Robolectric's application context, plus one of
 * UserConfigPreferences' phone log and cache directory. Each test opens a new database in setUp
 * and closes it in tearDown; note builds rows that set only tribe id, type, join type and update
 * time.
 */
package app.obdato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeDatabaseTest {
	private NoticeDatabase m_db;

	@Before
	public void setUp() {
		m_db = new NoticeDatabase(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		m_db.close();
	}

	static TribeInfoItemBean note(int tribeId, int type, int joinType, long update) {
		TribeInfoItemBean item = new TribeInfoItemBean();
		item.m_tribeinfo_tribe_id = tribeId;
		item.m_tribeinfo_type = type;
		item.m_tribeinfo_jointype = joinType;
		item.m_update = update;
		return item;
	}

	private static List<Integer> tribeIds(List<TribeInfoItemBean> list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (TribeInfoItemBean item : list) {
			ids.add(item.m_tribeinfo_tribe_id);
		}
		return ids;
	}

	@Test
	public void updateByTribeIdOverwritesTheOneRow() {
		TribeInfoItemBean item = note(7, 30, 0, 0);
		item.m_tribeinfo_tel = null;
		long rowId = m_db.tribeinfo_create(item);
		// A null tel must read back as "".
		assertEquals("", m_db.tribeinfo_getByTribeinfoID(7).m_tribeinfo_tel);

		item = note(7, 30, 2, 50);
		item.m_tribeinfo_tribe_name = "new";
		item.m_tribeinfo_timestart = 123L;
		// tribeinfo_update matches on the tribe id; the row keeps its row id and type 30 still has
		// one row.
		assertTrue(m_db.tribeinfo_update(7, item));

		TribeInfoItemBean read = m_db.tribeinfo_getByTribeinfoID(7);
		assertEquals(rowId, read.m_id);
		assertEquals("new", read.m_tribeinfo_tribe_name);
		assertEquals(123L, read.m_tribeinfo_timestart);
		assertEquals(2, read.m_tribeinfo_jointype);
		assertEquals(1, m_db.tribeinfo_getByType(30).size());
		assertNull(m_db.tribeinfo_getByTribeinfoID(8));

		// a re-fetch (join type 0, update time 0) keeps the note saved; only updateJoinType lowers it
		assertTrue(m_db.tribeinfo_update(7, note(7, 30, 0, 0)));
		read = m_db.tribeinfo_getByTribeinfoID(7);
		assertEquals(2, read.m_tribeinfo_jointype);
		assertEquals(50L, read.m_update);
		// tribeinfo_updateJoinType takes the row id from tribeinfo_create, not the tribe id.
		assertTrue(m_db.tribeinfo_updateJoinType((int) rowId, 0));
		assertEquals(0, m_db.tribeinfo_getByTribeinfoID(7).m_tribeinfo_jointype);
	}

	@Test
	public void deleteOldKeepsNewestAndFavourites() {
		// Eleven rows: two type 31 with join type 2, one type 30 with update time 100 and eight
		// type 30 with update time 0.
		m_db.tribeinfo_create(note(20, 31, 2, 0));
		m_db.tribeinfo_create(note(21, 31, 2, 0));
		m_db.tribeinfo_create(note(9, 30, 0, 100));
		for (int i = 1; i <= 8; i++) {
			m_db.tribeinfo_create(note(i, 30, 0, 0));
		}
		// Keeping 5 deletes 4 rows, tribe ids 1 to 4; the test expects 9 listed first, then 5 to
		// 8, and both join type 2 notes untouched.
		assertEquals(4, m_db.tribeinfo_deleteOldTribeinfo(5, false));
		assertEquals(Arrays.asList(9, 5, 6, 7, 8), tribeIds(m_db.tribeinfo_getByType(30)));
		assertEquals(Arrays.asList(20, 21), tribeIds(m_db.tribeinfo_getByJoinType(2)));
	}

	@Test
	public void deleteAllDataEmptiesBothTables() {
		m_db.tribeinfo_create(note(1, 30, 2, 0));
		// The second constructor argument, 5, is the id tuiyou_getByTuiyouID looks up.
		m_db.tuiyou_create(new TuiyouItemBean(0, 5, "x", "", "", 0, 0, 0, 0L, 0L));
		assertTrue(m_db.deleteAllData());
		assertNull(m_db.tribeinfo_getByTribeinfoID(1));
		assertNull(m_db.tuiyou_getByTuiyouID(5));
	}

	@Test
	public void tuiyouUpdateByMemberId() {
		long rowId = m_db.tuiyou_create(new TuiyouItemBean(0, 5, "x", null, "", 0, 0, 0, 0L, 0L));
		// tuiyou_update matches on that same id and keeps the row id.
		assertTrue(m_db.tuiyou_update(5, new TuiyouItemBean(0, 5, "y", "", "", 1, 1, 3, 9L, 9L)));
		TuiyouItemBean read = m_db.tuiyou_getByTuiyouID(5);
		assertEquals(rowId, read.m_id);
		assertEquals("y", read.m_member_nick);
		assertEquals(3, read.m_notice_num);
		assertNull(m_db.tuiyou_getByTuiyouID(6));
	}

	@Test
	public void phoneLogClearKeepsLinesAddedAfterSending() {
		UserConfigPreferences prefs = new UserConfigPreferences(RuntimeEnvironment.getApplication());
		// Each item becomes the line "a,b,c,lon,lat\n"; null coordinates become empty fields.
		prefs.addPhoneLogItem(1, 10, 100L, "1.5", "2.5");
		prefs.addPhoneLogItem(2, 11, 200L, null, null);
		String sent = prefs.getPhoneLog();
		assertEquals("1,10,100,1.5,2.5\n2,11,200,,\n", sent);
		prefs.addPhoneLogItem(3, 12, 300L, "", "");
		// clearPhoneLog is given the text that was read, and the line added after that read must
		// remain.
		prefs.clearPhoneLog(sent);
		assertEquals("3,12,300,,\n", prefs.getPhoneLog());

		String dir = prefs.getCacheDataDir();
		// The cache path ends in "/" and names a directory that exists.
		assertTrue(dir.endsWith("/"));
		assertTrue(new File(dir).isDirectory());
	}
}
