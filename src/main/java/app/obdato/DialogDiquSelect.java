/*
 * Shows a dialog with three linked spinners filled from DiquDataDef. The sheng list is loaded
 * whole, the di list is loaded from the chosen sheng item's nAdmincode, and the xian list is
 * loaded from the chosen di item's nAdmincode. openDiquDialog builds the lists through loadData,
 * wires up the spinners and buttons, and shows the dialog. Changing an upper spinner reloads the
 * lists below it. On OK, the chosen positions and the xian item's coordinates and admincode are
 * stored in static fields shared by all instances, and the listener receives them along with the
 * three names.
 */
package app.obdato;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.handclient.common.AddressItemBean;
import com.handclient.common.DiquDataDef;

import java.util.Vector;

public class DialogDiquSelect
{
	//设置监听
	public interface OnDiquSelectListener
	{
		/**
		 * Called once per OK press, and only when all three items are found. admincode, lon and
		 * lat come from the xian item, userAdminCode is always 0 from this class, and the three
		 * strings are the strName of the sheng, di and xian items.
		 */
		void OnDiquSelectOk(int from, int admincode,int userAdminCode,String lon,String lat,String strSheng,String strDi,String strXian);		
	}

	/**
	 * True while openDiquDialog fills the spinners. The sheng and di listeners ignore events while
	 * it is set, and the xian listener clears it on its first event. This way the initial
	 * setSelection calls with the saved indices do not rebuild the lower lists and reset them to
	 * their first entry.
	 */
	public boolean m_bSpinerInit = true;
	private Activity m_context = null;
	
	/**
	 * Static, so every instance sees it. It is set true only by the OK handler, after all three
	 * items have been found.
	 */
	public static boolean m_bChangeLocation = false;	//地区是否已经选择
	public static String m_lon = "";
	public static String m_lat = "";
	public static float m_xStart = 0;
	public static float m_yStart = 0;
	public static float m_xEnd = 0;
	public static float m_yEnd = 0;
	/**
	 * Static positions of the last confirmed choice. loadData and openDiquDialog start from them,
	 * so reopening the dialog restores the previous selection. The default 0 selects the first
	 * entry of each list.
	 */
	public static int m_idx_sheng = 0;
	public static int m_idx_di = 0;
	public static int m_idx_xian = 0;
	/**
	 * Holds the nAdmincode of the last confirmed xian item, not a spinner position.
	 */
	public static int m_idx_admincode = 0;
	
	private Vector<AddressItemBean> m_provinceList = null;
	private Vector<AddressItemBean> m_diList = null;
	private Vector<AddressItemBean> m_xianList = null;
	
	private String[] m_province = null;
	private String[] m_di = null;
	private String[] m_xian = null;
	ArrayAdapter<String> m_adapter_sheng;
	ArrayAdapter<String> m_adapter_di;
	ArrayAdapter<String> m_adapter_xian;
	
	private int m_from = 0;
	private  Spinner m_sp_sheng;
	private  Spinner m_sp_di;
	private  Spinner m_sp_xian;
	
	private DialogDiquSelect.OnDiquSelectListener m_diquSelectListener = null;

	/**
	 * Builds the three lists and their name arrays along the saved indices. For example, with
	 * m_idx_sheng 2 and m_idx_di 1, the di list comes from sheng item 2's nAdmincode and the xian
	 * list from di item 1's. An index past a list's end makes Vector.get throw; the catch prints
	 * it and the lower lists keep their previous contents. A null element stops the chain at that
	 * level.
	 */
	public void loadData()
	{
		try
		{
			m_provinceList = DiquDataDef.loadSheng();
			m_province = DiquDataDef.getNameArray(m_provinceList);
			
			AddressItemBean tempItem = null;
			tempItem =  m_provinceList.get(m_idx_sheng);
			if(tempItem == null)
			{
				return;
			}
			
			m_diList = DiquDataDef.loadDi(tempItem.nAdmincode);
			m_di = DiquDataDef.getNameArray(m_diList);
			tempItem =  m_diList.get(m_idx_di);
			if(tempItem == null)
			{
				return;
			}
			
			m_xianList = DiquDataDef.loadXian(tempItem.nAdmincode);
			m_xian = DiquDataDef.getNameArray(m_xianList);
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	//省份下拉框监听
	private AdapterView.OnItemSelectedListener m_shengSelectListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
			 // Empty on purpose: events raised while the dialog is first filled are dropped.
			 if(m_bSpinerInit)
			 {
			 }
			 else
			 {
				 int pos = m_sp_sheng.getSelectedItemPosition();
				 AddressItemBean tempItem = m_provinceList.get(pos);
				 
				 if(tempItem==null)
				 {
					 return;
				 }
			 
				 // Rebuilds di for the new sheng entry, then rebuilds xian from di entry 0, which
				 // matches the first entry a fresh di adapter shows.
				 m_diList = DiquDataDef.loadDi(tempItem.nAdmincode);
				 m_di = DiquDataDef.getNameArray(m_diList);				
				 m_adapter_di = new ArrayAdapter<String>(m_context,android.R.layout.simple_spinner_item,m_di);
				 m_sp_di.setAdapter(m_adapter_di);
				 
				 tempItem =  m_diList.get(0);
				 if(tempItem == null)
				 {
					 return;
				 }
				 m_xianList = DiquDataDef.loadXian(tempItem.nAdmincode);
				 m_xian = DiquDataDef.getNameArray(m_xianList);				
				 m_adapter_xian = new ArrayAdapter<String>(m_context,android.R.layout.simple_spinner_item,m_xian);
				 m_sp_xian.setAdapter(m_adapter_xian);
			 }
		}
		@Override
		public void onNothingSelected(AdapterView arg0)
		{
			
		}
	};
	
	//地级下拉框监听
	private AdapterView.OnItemSelectedListener m_diSelectListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
			 if(m_bSpinerInit)
			 {
			 }
			 else
			 {
				 // Reloads only the xian list, from the chosen di item's nAdmincode. The sheng
				 // list and its selection are left untouched.
				 int pos = m_sp_di.getSelectedItemPosition();
				 AddressItemBean tempItem = m_diList.get(pos);
				 
				 if(tempItem==null)
				 {
					 return;
				 }
			 
				 m_xianList = DiquDataDef.loadXian(tempItem.nAdmincode);
				 m_xian = DiquDataDef.getNameArray(m_xianList);				
				 m_adapter_xian = new ArrayAdapter<String>(m_context,android.R.layout.simple_spinner_item,m_xian);
				 m_sp_xian.setAdapter(m_adapter_xian);
			 }
		}
		@Override
		public void onNothingSelected(AdapterView arg0)
		{
			
		}
	};
	//county 下拉框监听
	private AdapterView.OnItemSelectedListener m_xianSelectListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
			 // The first xian event ends the initial phase. Later events read the item but change
			 // no state.
			 if(m_bSpinerInit)
			 {
				 m_bSpinerInit = false;
			 }
			 else
			 {
				 int pos = m_sp_xian.getSelectedItemPosition();
				 AddressItemBean tempItem = m_xianList.get(pos);
			 }
		}
		@Override
		public void onNothingSelected(AdapterView arg0)
		{
			
		}
	};	

	/**
	 * Stores the context, the caller tag and the listener, then builds the dialog. Returns true
	 * once the dialog is shown, or false if any step throws; the exception is discarded. The from
	 * value is passed back unchanged in OnDiquSelectOk, so one listener can tell its callers
	 * apart.
	 */
	public boolean openDiquDialog(Activity parent,int from,DialogDiquSelect.OnDiquSelectListener listener)
	{
		boolean bRet = false;
		try
		{
			m_context = parent;
			m_from = from;
			m_diquSelectListener = listener;

			final Dialog mDiquDialog = new Dialog(m_context);
	        LinearLayout mDiquDialogView = (LinearLayout)m_context.getLayoutInflater().inflate(R.layout.diqu_select_dialog,null);
			 
			// Must be set before the adapters and selections below are applied, so that the
			// selection events they cause are ignored.
			m_bSpinerInit = true;
			loadData();
			m_adapter_sheng = new ArrayAdapter<String>(m_context,android.R.layout.simple_spinner_item,m_province);
			m_adapter_sheng.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	        m_sp_sheng = (Spinner)mDiquDialogView.findViewById(R.id.spin_sheng);
			m_sp_sheng.setAdapter(m_adapter_sheng);
			m_sp_sheng.setOnItemSelectedListener(m_shengSelectListener);
			// Each spinner receives its adapter, listener and saved index in the order sheng, di,
			// xian. This matches the lists loadData built from those same indices.
			m_sp_sheng.setSelection(m_idx_sheng);
		    
			m_adapter_di = new ArrayAdapter<String>(m_context,android.R.layout.simple_spinner_item,m_di);
			m_adapter_di.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    m_sp_di = (Spinner)mDiquDialogView.findViewById(R.id.spin_di);
		    m_sp_di.setAdapter(m_adapter_di);
		    m_sp_di.setOnItemSelectedListener(m_diSelectListener);		  
		    m_sp_di.setSelection(m_idx_di);
		    
		    m_adapter_xian = new ArrayAdapter<String>(m_context,android.R.layout.simple_spinner_item,m_xian);
			m_adapter_xian.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    m_sp_xian = (Spinner)mDiquDialogView.findViewById(R.id.spin_xian);
		    m_sp_xian.setAdapter(m_adapter_xian);
		    m_sp_xian.setOnItemSelectedListener(m_xianSelectListener);
		    m_sp_xian.setSelection(m_idx_xian);
			
			((Button)mDiquDialogView.findViewById(R.id.CancelDialog)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mDiquDialog.cancel();
				}
			});
			((Button)mDiquDialogView.findViewById(R.id.OkDialog)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The three positions go into the statics before any lookup. They are kept
					// even if a lookup below finds a null item and the dialog simply closes.
					int idx_sheng = m_sp_sheng.getSelectedItemPosition();
		         	int idx_di = m_sp_di.getSelectedItemPosition();
		         	int idx_xian = m_sp_xian.getSelectedItemPosition();
		         	
		         	m_idx_sheng = idx_sheng;
		         	m_idx_di = idx_di;
		         	m_idx_xian = idx_xian;
		         	
		         	int pos = m_sp_xian.getSelectedItemPosition();
					AddressItemBean tempItemXian = m_xianList.get(pos);
					if(tempItemXian==null)
					{
						 mDiquDialog.cancel();
						 return;
					}
					
					// The di and sheng items are fetched with the indices just saved. A null item
					// closes the dialog without calling the listener and without touching m_lon,
					// m_lat or m_bChangeLocation.
					AddressItemBean tempItemDi = m_diList.get(m_idx_di);
					if(tempItemDi ==null)
					{
						mDiquDialog.cancel();
						return;
					}
					
					AddressItemBean tempItemSheng = m_provinceList.get(m_idx_sheng);
					if(tempItemSheng == null)
					{
						mDiquDialog.cancel();
						return;
					}
					
		         	// The coordinates and admincode come only from the xian item; the di and sheng
		         	// items contribute just their names.
		         	m_lon = tempItemXian.strLon;
		         	m_lat = tempItemXian.strLat;
		         	m_idx_admincode = tempItemXian.nAdmincode;
		         	m_bChangeLocation = true;
		         	
		         	if(m_diquSelectListener != null)
		         	{
		         		m_diquSelectListener.OnDiquSelectOk(m_from,m_idx_admincode,0,m_lon,m_lat,tempItemSheng.strName,tempItemDi.strName,tempItemXian.strName);
		         	}
		         	
		         	mDiquDialog.cancel();
				}
			});
			// Android accepts window feature requests only before setContentView, so this call
			// must stay ahead of it.
			mDiquDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDiquDialog.setContentView(mDiquDialogView);
			mDiquDialog.show();
			bRet = true;
		} 
		catch (Exception e)
		{
		}
		return bRet;
	}

	/**
	 * Uses m_context, which is set only by openDiquDialog and is null before that.
	 */
	public void DisplayToast(String str)
	{
		Toast.makeText(m_context, str, Toast.LENGTH_SHORT).show();
	}
	
}
