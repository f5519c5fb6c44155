package app.obdato.dao;

import java.util.List;

import app.obdato.TribeInfoItemBean;
import app.obdato.TuiTuiMainActivity;

/**
 * Pages over the saved favourites (join type 2); the type given to initList is ignored.
 */
public class PageDaoPoiFave extends PageDao {
	public PageDaoPoiFave(int pageSize) {
		super(pageSize);
	}

	@Override
	protected List<TribeInfoItemBean> loadList() {
		return TuiTuiMainActivity.m_noticeDatabase.tribeinfo_getByJoinType(2);
	}
}
