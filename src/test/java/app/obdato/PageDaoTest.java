/*
 * Checks the paging DAOs against a fresh NoticeDatabase that each test also installs as
 * TuiTuiMainActivity's static database. Each test fills the store, builds a DAO and calls
 * initList. It then moves between pages, or changes rows and calls updateNotify to re-read, and
 * asserts page counts, positions and row contents.
 */
package app.obdato;

import static app.obdato.NoticeDatabaseTest.note;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.obdato.dao.PageDao;
import app.obdato.dao.PageDaoPoiFave;
import app.obdato.dao.PageDaoTribeNearby;

@RunWith(RobolectricTestRunner.class)
public class PageDaoTest {
	private NoticeDatabase m_db;

	@Before
	public void setUp() {
		m_db = new NoticeDatabase(RuntimeEnvironment.getApplication());
		// Published through the static field so that code reaching the database through the main
		// activity sees this instance; tearDown clears it again so no later test finds a closed
		// database there.
		TuiTuiMainActivity.m_noticeDatabase = m_db;
	}

	@After
	public void tearDown() {
		TuiTuiMainActivity.m_noticeDatabase = null;
		m_db.close();
	}

	@Test
	public void nearbyPagesByThirtyAndKeepsPageOnUpdate() {
		// Thirty-one type-30 notes fill one page of 30 with one note left over, so the DAO for
		// type 30 reports ceil(31/30) = 2 pages. The two type-31 notes must not count toward that
		// total.
		for (int i = 1; i <= 31; i++) {
			m_db.tribeinfo_create(note(i, 30, 0, 0));
		}
		m_db.tribeinfo_create(note(100, 31, 0, 0));
		m_db.tribeinfo_create(note(101, 31, 0, 0));

		PageDao dao = new PageDaoTribeNearby(30);
		dao.initList(30, "");
		assertEquals(2, dao.getPageNum());
		assertEquals(1, dao.getCurrentPage());
		assertEquals(30, dao.getCurrentList().size());
		assertEquals(1, dao.getCurrentList().get(0).m_tribeinfo_tribe_id);
		assertTrue(dao.hasMultiPage());
		assertTrue(dao.hasNextPage());
		assertFalse(dao.hasPrevPage());

		dao.nextPage();
		// The second nextPage starts on the last page, and the assertions show it stays on page 2
		// rather than moving past the end.
		dao.nextPage();
		assertEquals(2, dao.getCurrentPage());
		assertEquals(31, dao.getCurrentList().get(0).m_tribeinfo_tribe_id);
		assertFalse(dao.hasNextPage());

		// A 32nd type-30 note joins page 2, so after updateNotify the DAO stays on page 2 and now
		// holds notes 31 and 32.
		m_db.tribeinfo_create(note(32, 30, 0, 0));
		dao.updateNotify();
		assertEquals(2, dao.getCurrentPage());
		assertEquals(2, dao.getCurrentList().size());

		dao.prevPage();
		assertEquals(1, dao.getCurrentPage());
		assertEquals(30, dao.getCurrentList().size());
	}

	@Test
	public void poiFaveListsOnlyFavourites() {
		m_db.tribeinfo_create(note(1, 30, 2, 0));
		m_db.tribeinfo_create(note(2, 30, 0, 0));
		// Note 3 is type 31 yet still listed below, so this DAO is not limited to the type given
		// to its constructor.
		m_db.tribeinfo_create(note(3, 31, 2, 0));

		PageDao dao = new PageDaoPoiFave(30);
		dao.initList(0, "");
		List<TribeInfoItemBean> list = dao.getCurrentList();
		assertEquals(2, list.size());

		// Setting the first favourite's join type to 0 drops it from the list on the next
		// updateNotify, leaving only note 3 on a single page.
		m_db.tribeinfo_updateJoinType(list.get(0).m_id, 0);
		dao.updateNotify();
		assertEquals(1, dao.getCurrentList().size());
		assertEquals(3, dao.getCurrentList().get(0).m_tribeinfo_tribe_id);
		assertEquals(1, dao.getPageNum());
	}
}
