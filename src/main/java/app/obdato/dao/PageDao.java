package app.obdato.dao;

import java.util.ArrayList;
import java.util.List;

import app.obdato.TribeInfoItemBean;

/**
 * Splits the list a subclass loads into pages of a fixed size. Pages are 1-based and there is
 * always at least one page, so an empty list shows as one empty page.
 */
public abstract class PageDao {
	protected int 		m_type 		= 0;
	private final int 	m_pageSize;
	private int 		m_curPage 	= 1;
	private List<TribeInfoItemBean> m_list = new ArrayList<TribeInfoItemBean>();

	public PageDao(int pageSize) {
		m_pageSize = pageSize > 0 ? pageSize : 1;
	}

	/**
	 * Reads the whole selection for m_type from the store.
	 */
	protected abstract List<TribeInfoItemBean> loadList();

	private void reload() {
		List<TribeInfoItemBean> list = loadList();
		m_list = list != null ? list : new ArrayList<TribeInfoItemBean>();
	}

	/**
	 * Stores the selection (no key selects anything yet), loads it and goes to page 1.
	 */
	public void initList(int type, String key) {
		m_type = type;
		reload();
		m_curPage = 1;
	}

	/**
	 * Reads the store again and stays on the current page, or the last one if it is gone.
	 */
	public void updateNotify() {
		reload();
		m_curPage = Math.min(m_curPage, getPageNum());
	}

	public void headPage() {
		m_curPage = 1;
	}

	public void nextPage() {
		if (hasNextPage()) {
			m_curPage++;
		}
	}

	public void prevPage() {
		if (hasPrevPage()) {
			m_curPage--;
		}
	}

	public boolean hasNextPage() {
		return m_curPage < getPageNum();
	}

	public boolean hasPrevPage() {
		return m_curPage > 1;
	}

	public boolean hasMultiPage() {
		return getPageNum() > 1;
	}

	public int getCurrentPage() {
		return m_curPage;
	}

	public int getPageNum() {
		return Math.max(1, (m_list.size() + m_pageSize - 1) / m_pageSize);
	}

	/**
	 * Returns a new list holding the current page's items.
	 */
	public List<TribeInfoItemBean> getCurrentList() {
		int start = (m_curPage - 1) * m_pageSize;
		int end = Math.min(start + m_pageSize, m_list.size());
		return new ArrayList<TribeInfoItemBean>(m_list.subList(Math.min(start, end), end));
	}
}
