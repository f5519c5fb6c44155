/*
 * Shows a dialog with two linked spinners of categories read from the asset zhaopinfenlei.json.
 * The file is a JSON array whose objects hold a name and a subClass array of objects with name and
 * id. openDiquDialog loads the top level and the sub list for the saved top index, wires up both
 * spinners, and shows the dialog. Picking a top entry rebuilds the sub list. On OK, the positions
 * are stored in static fields, and the listener receives the chosen sub item's id, both names
 * (with any remark text appended to the sub name), and an empty third name.
 */
package app.obdato;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.handclient.common.AddressItemBean;
import com.handclient.common.CommonFunc;
import com.handclient.common.DiquDataDef;

import java.io.DataInputStream;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DialogFenLeiZhaoPinSelect
{
	//设置监听
	public interface OnFenLeiZhaoPinSelectListener
	{
		/**
		 * Here admincode is the sub item's JSON id string, strSheng and strDi are the names of the
		 * chosen top and sub entries, strXian is always "", and userAdminCode is always 0.
		 */
		void OnDiquSelectOk(int from, String admincode,int userAdminCode,String lon,String lat,String strSheng,String strDi,String strXian);		
	}

	/**
	 * Set by openDiquDialog before the spinners are filled. The top listener ignores events while
	 * it is set, and the di listener clears it on its first event. Only later top selections
	 * rebuild the sub list.
	 */
	public boolean m_bSpinerInit = true;
	private Activity m_context = null;
	
	public static boolean m_bChangeLocation = false;	//地区是否已经选择
	public static String m_lon = "";
	public static String m_lat = "";
	public static float m_xStart = 0;
	public static float m_yStart = 0;
	public static float m_xEnd = 0;
	public static float m_yEnd = 0;
	/**
	 * Static positions of the last confirmed choice, restored on the next open. Both are saved
	 * together on OK, so they always describe one top entry and a sub entry under it.
	 */
	public static int m_idx_sheng = 0;
	public static int m_idx_di = 0;
	public static int m_idx_admincode = 0;
	
	/**
	 * Parsed top-level array. loadDiList reads subClass from it each time the top spinner changes.
	 */
	private JSONArray m_fenlei_json;
	
	private Vector<AddressItemBean> m_provinceList = null;
	private Vector<AddressItemBean> m_diList = null;
	
	private String[] m_province = null;
	private String[] m_di = null;
	ArrayAdapter<String> m_adapter_sheng;
	ArrayAdapter<String> m_adapter_di; 	
	
	private int m_from = 0;
	private  Spinner m_sp_sheng;
	private  Spinner m_sp_di;
	private  Spinner m_sp_xian;
	
	private AssetManager m_asset_manager;
	
	public final static String FENLEI_DATA_FILE_NAME = "zhaopinfenlei.json";	//数据文件名
	
	private OnFenLeiZhaoPinSelectListener m_diquSelectListener = null;
	private Dialog mDiquDialog = null;
	private LinearLayout mDiquDialogView = null;
	
	/**
	 * Reads m_context, so it only works after openDiquDialog has set it.
	 */
	public void loadData()
	{
		try
		{
			m_asset_manager = m_context.getAssets();
			String strJson = "";

			try
			{
				// Reads the whole asset into one buffer sized by available(), then decodes it with
				// the platform's default charset.
				DataInputStream bis = new DataInputStream(m_asset_manager.open(FENLEI_DATA_FILE_NAME));
				byte[] buffer = new byte[bis.available()];
				bis.readFully(buffer);

				strJson = new String(buffer);
				bis.close();

				JSONTokener jsonTokener = new JSONTokener(strJson);
				m_fenlei_json = new JSONArray(jsonTokener);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();

				// If the file is missing or cannot be parsed, the data becomes an empty array, and
				// the top list ends up with no entries.
				strJson = "[]";
				JSONTokener jsonTokener = new JSONTokener(strJson);
				m_fenlei_json = new JSONArray(jsonTokener);
			}
			
			m_provinceList = new Vector<AddressItemBean>();
			int parent_count = m_fenlei_json.length();
			JSONObject tempJson;
			
			for (int i = 0; i < parent_count; i++) 
			{
				// Each top object contributes only its name here; its subClass array is read later
				// by loadDiList.
				tempJson = (JSONObject) m_fenlei_json.get(i);
				
				AddressItemBean tempNode = new AddressItemBean();
				tempNode.strName = tempJson.getString("name");
				m_provinceList.add(tempNode);
						
			}
			
			m_province = DiquDataDef.getNameArray(m_provinceList);
			loadDiList(m_idx_sheng);
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the sub list from the subClass array of top entry index, storing each item's name
	 * in strName and its id in strValue. An index outside the array or a missing key throws; the
	 * error is printed and m_di keeps its previous names.
	 */
	public void loadDiList(int index)
	{
		try
		{
			JSONArray subClassArray = CommonFunc.getNodeJSonArray((JSONObject) m_fenlei_json.get(index), "subClass");
			m_diList = new Vector<AddressItemBean>();
			
			int count = subClassArray.length();
			JSONObject tempJson;
			
			for (int i = 0; i < count; i++) 
			{
				tempJson = (JSONObject) subClassArray.get(i);
				
				AddressItemBean tempNode = new AddressItemBean();
				tempNode.strName = tempJson.getString("name");
		
				tempNode.strValue = tempJson.getString("id");
				m_diList.add(tempNode);				
			}
			
			m_di = DiquDataDef.getNameArray(m_diList);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//一级分类下拉框监听
	private AdapterView.OnItemSelectedListener m_shengSelectListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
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
				// pos indexes both m_provinceList and m_fenlei_json. Both hold the same entries in
				// the same order, so this picks the matching subClass.
				loadDiList(pos);
				m_adapter_di = new ArrayAdapter<String>(m_context,android.R.layout.simple_spinner_item,m_di);
				m_sp_di.setAdapter(m_adapter_di);
			 }
		}
		@Override
		public void onNothingSelected(AdapterView arg0)
		{
			
		}
	};
	
	//二级分类下拉框监听
	private AdapterView.OnItemSelectedListener m_diSelectListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
			 // Its only job is to end the initial phase on the first sub-spinner event. Sub
			 // selections need no reload because there is no level below.
			 if(m_bSpinerInit)
			 {
				 m_bSpinerInit = false;
			 }
		}
		@Override
		public void onNothingSelected(AdapterView arg0)
		{
			
		}
	};

	/**
	 * Stores the context, caller tag and listener, then builds and shows the dialog. Returns true
	 * once it is shown, or false if any step throws; the exception is discarded.
	 */
	public boolean openDiquDialog(Activity parent,int from,DialogFenLeiZhaoPinSelect.OnFenLeiZhaoPinSelectListener listener)
	{
		boolean bRet = false;
		try
		{
			m_context = parent;
			m_from = from;
			m_diquSelectListener = listener;

			 mDiquDialog = new Dialog(m_context);
	        // Kept in a field so the OK handler can read the remark TextView from this view.
	        mDiquDialogView = (LinearLayout)m_context.getLayoutInflater().inflate(R.layout.dianhua_select_dialog,null);
			 
			m_bSpinerInit = true;
			loadData();
			m_adapter_sheng = new ArrayAdapter<String>(m_context,android.R.layout.simple_spinner_item,m_province);
			m_adapter_sheng.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	        m_sp_sheng = (Spinner)mDiquDialogView.findViewById(R.id.spin_sheng);
			m_sp_sheng.setAdapter(m_adapter_sheng);
			m_sp_sheng.setOnItemSelectedListener(m_shengSelectListener);
			m_sp_sheng.setSelection(m_idx_sheng);

			m_adapter_di = new ArrayAdapter<String>(m_context,android.R.layout.simple_spinner_item,m_di);
			m_adapter_di.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    m_sp_di = (Spinner)mDiquDialogView.findViewById(R.id.spin_di);
		    m_sp_di.setAdapter(m_adapter_di);
		    m_sp_di.setOnItemSelectedListener(m_diSelectListener);
		    m_sp_di.setSelection(m_idx_di);
			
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
					// Positions are saved to the statics before the lookups. A null item below
					// then just closes the dialog, without calling the listener.
					int idx_sheng = m_sp_sheng.getSelectedItemPosition();
		         	int idx_di = m_sp_di.getSelectedItemPosition();

		         	m_idx_sheng = idx_sheng;
		         	m_idx_di = idx_di;
					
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
					
		         	// loadDiList fills only strName and strValue, so these values are whatever
		         	// AddressItemBean itself holds for the item.
		         	m_lon = tempItemDi.strLon;
		         	m_lat = tempItemDi.strLat;
		         	m_idx_admincode = tempItemDi.nAdmincode;
		         	m_bChangeLocation = true;
		         	//备注内容不为空时附加到名称后
		         	TextView tempText = (TextView)mDiquDialogView.findViewById(R.id.titleBeiZhuContent);
		         	// The trimmed remark is appended after "-". For example, sub name "Sales" with
		         	// remark " night " becomes "Sales-night", and an empty remark leaves the name
		         	// unchanged. The item in m_diList is modified in place, not a copy.
		         	String strTempInfo = tempText.getText().toString().trim();
		         	if(!strTempInfo.equals(""))
		         	{
		         		tempItemDi.strName = tempItemDi.strName + "-"+strTempInfo; 
		         	}
		         	
		         	if(m_diquSelectListener != null)
		         	{
		         		m_diquSelectListener.OnDiquSelectOk(m_from,tempItemDi.strValue,0,m_lon,m_lat,tempItemSheng.strName,tempItemDi.strName,"");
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
