/*
 * Backs a list view with TribeInfoItemBean rows taken from a list supplied by the activity.
 * getView inflates each position's row once, fills it from the bean and caches it in a
 * position-keyed map, so later calls return the same view. initList, clear and remove all empty
 * that cache, because a cached row stays tied to its position even after the data under it
 * changes.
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

/**
 * getCount and getItem are overridden to read m_listData, so the ArrayAdapter's own item storage,
 * empty from the constructor, plays no part.
 */
public class NoticeListPoiFaveAdapter extends ArrayAdapter<TribeInfoItemBean>{
	
	private NoticeListPoiSaveActivity m_activity = null; 	

	private int m_curPosition = -1;
	private ImageView m_curView = null;
	

	
	/**
	 * A row found here is returned unchanged, so any change to the data or to positions must clear
	 * the map first.
	 */
	private Map<Integer, View> m_viewMap = new HashMap<Integer, View>();
	/**
	 * Holds the caller's list by reference; remove deletes entries from that same list.
	 */
	private List<TribeInfoItemBean> m_listData = null; 
	
	public NoticeListPoiFaveAdapter(final NoticeListPoiSaveActivity activity, List<TribeInfoItemBean> newsList) {
		super(activity, 0);
		m_listData = newsList;
		m_activity = activity;
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the caller has to trigger the refresh after swapping
	 * lists.
	 */
	public void initList(List<TribeInfoItemBean> newList)
	{
		clear();
		m_listData = newList;		
	}
	
    /**
     * Overrides ArrayAdapter.clear but only drops cached rows; the data list is left as it is.
     */
    public void clear()
    {
    	if(m_viewMap != null)
    		m_viewMap.clear();
    }
    
    /**
     * Example: with five items, remove(1) moves the item at 2 to 1, so a cached row 1 would still
     * show the deleted item. An index out of range throws from List.remove.
     */
    public void remove (int position)
    {
    	if((m_listData != null))
    	{
    		m_listData.remove(position);
    		// Cached rows are keyed by position, which shifts after a removal
    		if ((m_viewMap != null))
    			m_viewMap.clear();
    		notifyDataSetChanged();
    	}
    }
	
	public int getCount() {
		int result = 0;
		try {

			// A null list counts as empty.
			result = (m_listData == null ? 0 : m_listData.size());
		} catch (Exception ex) {
			ex.printStackTrace();
			result = 0;
		}
		return result;
	}

	public TribeInfoItemBean getItem(int i) {
		TribeInfoItemBean item = null;
		try {
			// An index out of range is caught and logged, and null is returned instead.
			item = (m_listData == null ? null : m_listData.get(i));
		} catch (Exception ex) {
			ex.printStackTrace();
			item = null;
		}
		return item;
	}

	public long getItemId(int i) {
		// The id is just the position, so it shifts when items are removed.
		return i;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		//如果缓存不存在处理
		View ret = m_viewMap.get(position);
		// convertView is ignored, so rows come only from the cache or from fresh inflation.
		if (ret == null) 
		{
			try 
			{
			
				ret = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.content_list_item_tribeinfo, null);

				TribeInfoItemBean tempBean = getItem(position);
				
				TextView textTitle = (TextView)ret.findViewById(R.id.content_item_title);
				textTitle.setText(tempBean.m_tribeinfo_tribe_name);
				
				TextView textDate = (TextView)ret.findViewById(R.id.content_item_distance);
				textDate.setText(tempBean.m_tribeinfo_address2);
				
				// Each optional field's view is made visible and filled only when its value is
				// present; otherwise the view stays as the layout inflated it.
				if(tempBean.m_tribeinfo_tel != null && !tempBean.m_tribeinfo_tel.equals(""))
				{
					final String strResTemp = this.m_activity.getResources().getString(R.string.STRING_TRIBEINFO_PHONE_NUM);
					TextView textview = (TextView)ret.findViewById(R.id.content_item_tel);
					textview.setVisibility(View.VISIBLE);
					textview.setText(strResTemp + tempBean.m_tribeinfo_tel);
				}
				// Types 30 and 31 each append a different label to the type prefix, and any other
				// value leaves the type view untouched.
				if(tempBean.m_tribeinfo_type == 30)
				{
					final String strResTemp = this.m_activity.getResources().getString(R.string.STRING_TRIBEINFO_INFO_TYPE);
					final String strResTemp2 = this.m_activity.getResources().getString(R.string.app_channel_baoguang);
					TextView textview = (TextView)ret.findViewById(R.id.content_item_type);
					textview.setVisibility(View.VISIBLE);
					textview.setText(strResTemp + strResTemp2);
				}
				else if(tempBean.m_tribeinfo_type == 31)
				{
					final String strResTemp = this.m_activity.getResources().getString(R.string.STRING_TRIBEINFO_INFO_TYPE);
					final String strResTemp2 = this.m_activity.getResources().getString(R.string.app_channel_zanmei);
					TextView textview = (TextView)ret.findViewById(R.id.content_item_type);
					textview.setVisibility(View.VISIBLE);
					textview.setText(strResTemp + strResTemp2);
				}
				
				// Only a start time greater than zero is shown.
				if(tempBean.m_tribeinfo_timestart > 0)
				{
					final String strResTemp = this.m_activity.getResources().getString(R.string.STRING_TRIBEINFO_TIMESTART);
					final String start = CommonFunc.getSimpleTimeString2(tempBean.m_tribeinfo_timestart);
					String strReply = strResTemp+start;
					TextView textview = (TextView)ret.findViewById(R.id.content_item_date);
					textview.setVisibility(View.VISIBLE);
					textview.setText(strReply);
				}
				
				if(tempBean.m_tribeinfo_address != null && !tempBean.m_tribeinfo_address.equals(""))
				{
					final String strResTemp = this.m_activity.getResources().getString(R.string.STRING_TRIBEINFO_ZHENG_ADDRESS);
					String strReply = strResTemp + tempBean.m_tribeinfo_address;
					TextView textview = (TextView)ret.findViewById(R.id.content_item_address);
					textview.setVisibility(View.VISIBLE);
					textview.setText(strReply);
				}
				
				// The intro prefix follows the same type split, so for types other than 30 and 31
				// the intro is never shown.
				if(tempBean.m_tribeinfo_type == 30)
				{
					if(tempBean.m_tribeinfo_tribe_intro != null && !tempBean.m_tribeinfo_tribe_intro.equals(""))
					{
						final String strResTemp = this.m_activity.getResources().getString(R.string.STRING_TRIBEINFO_ZHENG_BAOGUANG_INTRO);
						TextView textview = (TextView)ret.findViewById(R.id.content_item_intro);
						textview.setVisibility(View.VISIBLE);
						textview.setText(strResTemp + tempBean.m_tribeinfo_tribe_intro);
					}
				}
				else if(tempBean.m_tribeinfo_type == 31)
				{
					if(tempBean.m_tribeinfo_tribe_intro != null && !tempBean.m_tribeinfo_tribe_intro.equals(""))
					{
						final String strResTemp = this.m_activity.getResources().getString(R.string.STRING_TRIBEINFO_ZHENG_ZANMEI_INTRO);
						TextView textview = (TextView)ret.findViewById(R.id.content_item_intro);
						textview.setVisibility(View.VISIBLE);
						textview.setText(strResTemp + tempBean.m_tribeinfo_tribe_intro);
					}
				}
				
				
				// The row is cached only after every field is filled; if a step throws, the partly
				// built row, or null, is returned and is built again on the next call.
				m_viewMap.put(position, ret);
			} catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		}
		return ret;
	}
}
