package app.obdato.dao;

import java.util.List;

import app.obdato.TribeInfoItemBean;
import app.obdato.TuiTuiMainActivity;

/**
 * Pages over the stored notes of the type given to initList.
 */
public class PageDaoTribeNearby extends PageDao {
	public PageDaoTribeNearby(int pageSize) {
		super(pageSize);
	}

	@Override
	protected List<TribeInfoItemBean> loadList() {
		return TuiTuiMainActivity.m_noticeDatabase.tribeinfo_getByType(m_type);
	}
}
