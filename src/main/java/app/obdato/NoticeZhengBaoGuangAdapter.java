/*
 * Supplies a list view with one row per TribeInfoItemBean, read from its own list reference rather
 * than from ArrayAdapter's storage. The superclass gets no items, so getCount and getItem answer
 * from m_listData. Each position's row is inflated and filled once, then cached in m_viewMap and
 * returned on later calls; convertView is never reused. initList and remove empty that cache so
 * rows are rebuilt against the changed list. Phone, start time, address and intro rows appear only
 * when their field holds a value, each with a resource-string prefix.
 */
package app.obdato;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handclient.common.CommonFunc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeZhengBaoGuangAdapter extends ArrayAdapter<TribeInfoItemBean> {
	
	private NoticeZhengBaoGuangActivity 		m_activity 		= null;
	
	private int 							m_curPosition 	= -1;
	private ImageView						m_curView 		= null;
	/**
	 * Row cache keyed by position. It must be emptied whenever items change position or identity,
	 * or getView keeps returning rows built for the old data.
	 */
	private Map<Integer, View> 				m_viewMap 		= new HashMap<Integer, View>();
	private List<TribeInfoItemBean> 			m_listData		= null;
	
	public NoticeZhengBaoGuangAdapter(NoticeZhengBaoGuangActivity activity, List<TribeInfoItemBean> newsList) {
		super(activity, 0);
		m_listData = newsList;
		
		m_activity = activity;
	}
	
	/**
	 * Swaps the backing list and drops cached rows, but does not notify the view itself.
	 */
	public void initList(List<TribeInfoItemBean> newList) {
		clear();
		m_listData = newList;
	}
	
	@Override
	public void clear() {
		if (m_viewMap != null) {
			m_viewMap.clear();
		}
	}
	
	/**
	 * Removes the item and drops the cached rows, as the later ones shift up a position, then asks
	 * the list to redraw. A null list is ignored.
	 */
	public void remove(int position) {
		if (null == m_listData) {
			return;
		}
		// Index-based removal; an out-of-range position throws here and is not caught.
		m_listData.remove(position);
		if (m_viewMap != null) {
			m_viewMap.clear();
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		int rcount = 0;
		try {
			// A null list counts as zero rows.
			rcount = (null == m_listData ? 0 : m_listData.size());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return rcount;
	}

	@Override
	public TribeInfoItemBean getItem(int position) {
		TribeInfoItemBean rBean = null;
		try {
			// An out-of-range position is caught, printed, and yields null.
			rBean = (null == m_listData ? null : m_listData.get(position));
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return rBean;
	}
	
	public long getItemId(int position) {
		// The id is just the position, so ids shift after a remove.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = m_viewMap.get(position);
		if (rowView == null) {
			try {
				rowView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.content_list_item_tribeinfo, null);
			
				// If the item is null, the field access below throws. The catch then returns this
				// inflated but unfilled row without caching it, so the next call tries again.
				TribeInfoItemBean tempBean = getItem(position);
				
				TextView textTitle = (TextView)rowView.findViewById(R.id.content_item_title);
				textTitle.setText(tempBean.m_tribeinfo_tribe_name);
				
				TextView textDate = (TextView)rowView.findViewById(R.id.content_item_distance);
				textDate.setText(tempBean.m_tribeinfo_address2);
				
				// Example: tel "5551234" shows as the phone prefix followed by "5551234". A null
				// or empty tel leaves the view at its layout visibility.
				if (null != tempBean.m_tribeinfo_tel && !tempBean.m_tribeinfo_tel.equals("")) {
					String strResTemp = m_activity.getResources().getString(R.string.STRING_TRIBEINFO_PHONE_NUM);
					TextView textview = (TextView)rowView.findViewById(R.id.content_item_tel);
					textview.setVisibility(View.VISIBLE);
					String strReply = strResTemp + tempBean.m_tribeinfo_tel;
					textview.setText(strReply);
				}
				
				// A start time of 0, the bean's default, means no date row.
				if (tempBean.m_tribeinfo_timestart > 0) {
					String strResTemp = m_activity.getResources().getString(R.string.STRING_TRIBEINFO_TIMESTART);
					String start = CommonFunc.getSimpleTimeString2(tempBean.m_tribeinfo_timestart);
					String strReply = strResTemp + start;
					TextView textview = (TextView)rowView.findViewById(R.id.content_item_date);
					textview.setVisibility(View.VISIBLE);
					textview.setText(strReply);
				}
				
				if (null != tempBean.m_tribeinfo_address && !tempBean.m_tribeinfo_address.equals("")) {
					String strResTemp = m_activity.getResources().getString(R.string.STRING_TRIBEINFO_ZHENG_ADDRESS);
					String strReply = strResTemp + tempBean.m_tribeinfo_address;
					TextView textview = (TextView)rowView.findViewById(R.id.content_item_address);
					textview.setVisibility(View.VISIBLE);
					textview.setText(strReply);
				}
				
				if (null != tempBean.m_tribeinfo_tribe_intro && !tempBean.m_tribeinfo_tribe_intro.equals("")) {
					String strResTemp = m_activity.getResources().getString(R.string.STRING_TRIBEINFO_ZHENG_BAOGUANG_INTRO);
					TextView textview = (TextView)rowView.findViewById(R.id.content_item_intro);
					textview.setVisibility(View.VISIBLE);
					textview.setText(strResTemp + tempBean.m_tribeinfo_tribe_intro);
				}
				
				// Cached only after every field is set, so a row whose build threw is never
				// stored.
				m_viewMap.put(position, rowView);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return (rowView);
	}
}
