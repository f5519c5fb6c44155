/*
 * Builds list rows from a list of TribeInfoItemBean, answering count and items from its own
 * m_listData instead of ArrayAdapter's storage. Each position's row is inflated on first request
 * and then served from m_viewMap; convertView is never used. initList and remove empty that cache,
 * so later getView calls rebuild rows from the current list. Name and secondary address always
 * fill in. Phone, start time, address and the intro, which carries its own resource prefix, show
 * only when set.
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

public class NoticeZhengZanMeiAdapter extends ArrayAdapter<TribeInfoItemBean> {
	
	private NoticeZhengZanMeiActivity 		m_activity 		= null;
	
	private int 							m_curPosition 	= -1;
	private ImageView						m_curView 		= null;
	/**
	 * Position-to-row cache. It stays valid only while each position keeps the same item, hence
	 * the clears in initList and remove.
	 */
	private Map<Integer, View> 				m_viewMap 		= new HashMap<Integer, View>();
	private List<TribeInfoItemBean> 			m_listData		= null;
	
	public NoticeZhengZanMeiAdapter(NoticeZhengZanMeiActivity activity, List<TribeInfoItemBean> newsList) {
		super(activity, 0);
		m_listData = newsList;
		
		m_activity = activity;
	}
	
	/**
	 * Does not call notifyDataSetChanged; whoever calls this must trigger the redraw.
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
	 * A null list makes this a no-op. Otherwise the item and the cached rows go, as the later ones
	 * shift up a position, and the list is told to redraw.
	 */
	public void remove(int position) {
		if (null == m_listData) {
			return;
		}
		// Removal by index shifts every later item down one index; a bad index throws uncaught.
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
			// Yields 0 when no list is set.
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
			// Returns null for a null list, or after printing an out-of-range failure.
			rBean = (null == m_listData ? null : m_listData.get(position));
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return rBean;
	}
	
	public long getItemId(int position) {
		// Position doubles as id, so ids are not stable across removals.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = m_viewMap.get(position);
		if (rowView == null) {
			try {
				rowView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.content_list_item_tribeinfo, null);
			
				// A null bean makes the next field access throw. The catch returns the bare
				// inflated row, which is not cached, so it is rebuilt next time.
				TribeInfoItemBean tempBean = getItem(position);
				
				TextView textTitle = (TextView)rowView.findViewById(R.id.content_item_title);
				textTitle.setText(tempBean.m_tribeinfo_tribe_name);
				
				TextView textDate = (TextView)rowView.findViewById(R.id.content_item_distance);
				textDate.setText(tempBean.m_tribeinfo_address2);
				
				if (null != tempBean.m_tribeinfo_tel && !tempBean.m_tribeinfo_tel.equals("")) {
					String strResTemp = m_activity.getResources().getString(R.string.STRING_TRIBEINFO_PHONE_NUM);
					TextView textview = (TextView)rowView.findViewById(R.id.content_item_tel);
					textview.setVisibility(View.VISIBLE);
					String strReply = strResTemp + tempBean.m_tribeinfo_tel;
					textview.setText(strReply);
				}
				
				// Zero is treated as unset. A positive value is formatted by CommonFunc and
				// appended to the start-time prefix.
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
				
				// Same layout as the other notice adapter, but the intro is prefixed with this
				// screen's own resource string.
				if (null != tempBean.m_tribeinfo_tribe_intro && !tempBean.m_tribeinfo_tribe_intro.equals("")) {
					String strResTemp = m_activity.getResources().getString(R.string.STRING_TRIBEINFO_ZHENG_ZANMEI_INTRO);
					TextView textview = (TextView)rowView.findViewById(R.id.content_item_intro);
					textview.setVisibility(View.VISIBLE);
					textview.setText(strResTemp + tempBean.m_tribeinfo_tribe_intro);
				}
				
				// Stored only after a successful build.
				m_viewMap.put(position, rowView);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return (rowView);
	}
}
