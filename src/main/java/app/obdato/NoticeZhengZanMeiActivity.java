/*
 * Shows a paged list of nearby entries fetched from a server, with a region picker behind the
 * title text and an action menu for each row. onCreate wires the header, the footer and the
 * buttons. OnClickShowTribeNearby then binds an adapter and loads the first page from a PageDao;
 * when that page is empty or has not been fetched yet, GetTribeNearbyFromServer queues an HTTP
 * GET. responseReceived parses the JSON reply, upserts the rows into the shared notice database
 * and posts to m_myHandler, which hides the loading bar and shows a toast. The
 * "app.obdato.update_listview" broadcast re-reads the current page, and region choices live in
 * static fields so they outlast the activity instance.
 */
package app.obdato;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.obdato.dao.PageDao;
import app.obdato.dao.PageDaoTribeNearby;

import com.handclient.common.AddressItemBean;
import com.handclient.common.CommonFunc;
import com.handclient.common.ConstantDef;
import com.handclient.common.DiquDataDef;
import com.handclient.common.URLEncoder;
import com.handclient.network.HttpConnector;
import com.handclient.network.HttpRequest;
import com.handclient.network.RequestJob;
import com.handclient.network.RequestManager;
import com.handclient.network.ResponseProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements ResponseProcessor so the RequestManager hands each queued reply to responseReceived;
 * the list itself is the ListActivity's android.R.id.list view.
 */
public class NoticeZhengZanMeiActivity extends ListActivity implements ResponseProcessor {
	// UI
	private ListView m_listView = null;
	
	//member for CONTENT_TYPE_TRIBE_NEARBY
	private NoticeZhengZanMeiAdapter m_listTribeNearbyAdapter = null;
	/**
	 * Rows of the page now shown; each paging method replaces it with the data source's current
	 * list, and OpenPopupMenuTribeNearby indexes it with m_curPosition.
	 */
	private List<TribeInfoItemBean> m_pushTribeNearbyList = null;
	/**
	 * Paged view over stored entries, created once in OnClickShowTribeNearby and set to null by
	 * freeResource.
	 */
	PageDao m_dataSourceTribeNearby = null;
	
	
	/**
	 * List index of the last clicked row, already shifted for the header view; a header click
	 * gives -1.
	 */
	private int m_curPosition = -1;
	
	private ProgressDialog m_proDialog = null;
	
	/**
	 * Set when a share or call leaves this screen, so the next back key-up only clears the flag.
	 */
	public boolean m_isPopup = false;
	public boolean m_isMakeCall = false;
	
	private Button m_btnNewCreate = null; 
	private Button m_btnReload = null;
	
	/**
	 * The row action menu while open, otherwise null; every close path sets it back to null
	 * because OpenPopupMenuTribeNearby uses null to mean closed.
	 */
	AlertDialog m_popMenu = null;		
	
	// 弹出菜单
	final public static int MENU_TYPE_ALL = 1;
	final public static int MENU_TYPE_NO_RELAY = 2;
	final public static int MENU_TYPE_TRIBE_NEARBY = 3;
	
	int m_menuType = 0;
	 
	//static 对象
	public static NoticeZhengZanMeiActivity m_pThis = null;
	
	//静态全局，记录页面展示内容
	final public static int CONTENT_TYPE_TRIBE_MESSAGE = 1;		//群消息
	final public static int CONTENT_TYPE_TRIBE_NEARBY = 2;		//附近群
	
	/**
	 * Static, so shared by all instances; the page buttons, the broadcast receiver and row clicks
	 * act only while it equals CONTENT_TYPE_TRIBE_NEARBY.
	 */
	public static int m_nShowContentType = CONTENT_TYPE_TRIBE_NEARBY;			//默认显示附近群
	
	/**
	 * Bit set of content types fetched at least once in this process. Example: 0 before the first
	 * fetch, 2 after a successful one, and then 2 & 2 == 2 stops OnClickTribeNearbyPageFirst from
	 * fetching again.
	 */
	public static int m_nAutoGetContentType = 0;			//自动获取过的数据内容
	
	
	
	TribeMsgItemBean m_currentItem = null;	
	TribeInfoItemBean m_currentTribeNearbyItem = null;
	
	TextView m_headerTextView = null;
	ProgressBar m_headerProgressView = null;
	LinearLayout m_footerViewPageBar = null;
	Button m_btnPageFirst = null;
	Button m_btnPagePrev = null;
	Button m_btnPageNext = null;
	
	
	public int m_loadingImgTribeNum = 0;
	
	
	/**
	 * Coordinates of the county confirmed in the region dialog; sent instead of the user's own
	 * position only while m_idx_admincode is above zero.
	 */
	public static String m_lon = "";
	public static String m_lat = "";
	
	/**
	 * Static spinner positions for the province, prefecture and county, so the region dialog
	 * reopens at the last confirmed choice; loadData rebuilds the lower lists from them.
	 */
	public static int        m_idx_sheng = 0;
	private Spinner          m_sp_sheng;
    ArrayAdapter<String>	m_adapter_sheng;
    
    public static int        m_idx_di = 0;
	private Spinner          m_sp_di;
    ArrayAdapter<String>	m_adapter_di;
    
    public static int        m_idx_xian = 0;
	private Spinner          m_sp_xian;
    ArrayAdapter<String>	m_adapter_xian;
    private TextView		 m_textTitle;
    
    /**
     * Admin code of the chosen county, or 0 after "current location" is picked;
     * GetTribeNearbyFromServer picks the coordinate source from it.
     */
    public static int       m_idx_admincode;	
	
    /**
     * While true, the province and prefecture listeners ignore callbacks, so positions restored
     * with setSelection are not overwritten by a reload; the county listener clears it on its
     * first callback.
     */
    public boolean m_bSpinerInit = true;
    
    
    /**
     * Region lists from DiquDataDef, with the matching name arrays below used as spinner items; a
     * spinner position indexes the same position in its list.
     */
    private Vector<AddressItemBean> m_provinceList = null;
	private Vector<AddressItemBean> m_diList = null;
	private Vector<AddressItemBean> m_xianList = null;
	
	private String [] m_province = null;
	private String [] m_di = null;
	private String [] m_xian = null;

	
	
	// Sent to Main thread from Worker threads.
	public Handler m_myHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// Case 4117 is the what value that responseReceived posts. Hiding the progress bar
				// also lets GetTribeNearbyFromServer send again, because it treats a visible bar
				// as a request in flight.
				switch(msg.what) {
				case 4117:
					if(m_headerProgressView != null){
						m_headerProgressView.setVisibility(View.GONE);
					}
					// With an OK status, msg.obj holds either the no-data or the success text
					// chosen by responseReceived; any other code, including 0 for a missing or
					// unparsable reply, shows the generic failure text.
					if(msg.arg1 == ConstantDef.SERVERCODE_ALL_OK){
						m_nAutoGetContentType |= CONTENT_TYPE_TRIBE_NEARBY;	//记录已获取过数据
						DisplayToast((String)msg.obj);
					} else {
						DisplayToast(R.string.STRING_USER_GET_CONTENT_FAIL);
					}
					break;
				}
				super.handleMessage(msg);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	// 注册会话消息，自动更新列表
		private BroadcastReceiver m_boradcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					String action = intent.getAction();
					// Registered in onCreate through RegistBroadcastListener and unregistered in
					// freeResource.
					if("app.obdato.update_listview".equals(action)) {
						intent.getIntExtra("pushmsgid", -1);
						int update_type = intent.getIntExtra("update_type", -1);
						if(m_nShowContentType == CONTENT_TYPE_TRIBE_NEARBY) {
							// Update type 2 first tells the data source to re-read its stored
							// entries so the refresh shows new rows; other types only redraw the
							// current page.
							if(update_type == 2 && m_dataSourceTribeNearby != null) {
								m_dataSourceTribeNearby.updateNotify();
							}							
							// Keeps the current page and scroll position, unlike the page buttons,
							// which jump to row 0.
							OnClickTribeNearbyPageRefresh();
						}
					}else if("app.obdato.phone_statechange".equals(action)) {
							
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		};
	
	// New创建点击
	View.OnClickListener m_btnNewCreateClick = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				Intent intent = new Intent();
				intent.setClass(NoticeZhengZanMeiActivity.this, NewZhengZanMeiActivity.class);
				startActivity(intent);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	//重新加载点击
	View.OnClickListener m_btnReloadClick = new View.OnClickListener() {
		public void onClick(View v) {
			// A press while a request is pending only shows a toast, because
			// GetTribeNearbyFromServer checks the header progress bar.
			GetTribeNearbyFromServer();			
		}
	};
	
	 
	private View.OnClickListener m_clickPageFirstListener = new View.OnClickListener() {
        public void onClick(View view) {
        	// Each page button does nothing unless nearby content is the shown type.
        	if(m_nShowContentType == CONTENT_TYPE_TRIBE_NEARBY) {
        		OnClickTribeNearbyPageFirst();
        	}
        }
    };
    
    private View.OnClickListener m_clickPagePrevListener = new View.OnClickListener() {
        public void onClick(View view) {
        	if(m_nShowContentType == CONTENT_TYPE_TRIBE_NEARBY) {
        		OnClickTribeNearbyPagePrev();
        	}
        }
    };
    
    private View.OnClickListener m_clickPageNextListener = new View.OnClickListener() {
        public void onClick(View view) {
        	if(m_nShowContentType == CONTENT_TYPE_TRIBE_NEARBY) {
        		OnClickTribeNearbyPageNext();
        	}
        }
    };
    
   
    private AdapterView.OnItemSelectedListener m_shengSelectListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView parent, View v, int position, long id){
			if(m_bSpinerInit)
			{
				return;
			}
			// Reloads the prefecture list for the chosen province and resets the counties to those
			// of its first prefecture, so the three spinners stay consistent.
			int pos = m_sp_sheng.getSelectedItemPosition();
			AddressItemBean tempItem =  m_provinceList.get(pos);
			if(tempItem != null){
				m_diList = DiquDataDef.loadDi(tempItem.nAdmincode);
				 m_di = DiquDataDef.getNameArray(m_diList);
				 m_adapter_di = new ArrayAdapter<String>(m_pThis, android.R.layout.simple_spinner_item, m_di);
				 m_sp_di.setAdapter(m_adapter_di);
				 // The new prefecture adapter starts at position 0, so the counties are loaded for
				 // index 0 and not for the spinner's old position.
				 AddressItemBean tempItem1 = m_diList.get(0);
				 if(tempItem1 != null){
					 m_xianList = DiquDataDef.loadXian(tempItem1.nAdmincode);
					 m_xian = DiquDataDef.getNameArray(m_xianList);
					 m_adapter_xian = new ArrayAdapter<String>(m_pThis, android.R.layout.simple_spinner_item, m_xian);
					 m_sp_xian.setAdapter(m_adapter_xian);
				 } 
			}			
		}
		public void onNothingSelected(AdapterView arg0){
		}
    };
    
    
    private AdapterView.OnItemSelectedListener m_diSelectListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView parent, View v, int position, long id){
			if(m_bSpinerInit)
			{
				return;
			}
			// Reloads only the county list for the chosen prefecture; the province is left as it
			// is.
			int pos = m_sp_di.getSelectedItemPosition();
			AddressItemBean tempItem =  m_diList.get(pos);
			if(tempItem != null){
				m_xianList = DiquDataDef.loadXian(tempItem.nAdmincode);
				m_xian = DiquDataDef.getNameArray(m_xianList);
				m_adapter_xian = new ArrayAdapter<String>(m_pThis, android.R.layout.simple_spinner_item, m_xian);
				 m_sp_xian.setAdapter(m_adapter_xian);
			}			
		}
		public void onNothingSelected(AdapterView arg0){
		}
    };
    
    
    private AdapterView.OnItemSelectedListener m_xianSelectListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView parent, View v, int position, long id){
			if(m_bSpinerInit)
			{
				// The county spinner is set up last when the dialog opens, so its first callback
				// ends the restore phase; from then on, province and prefecture changes reload the
				// lists below them.
				m_bSpinerInit = false;
				return;
			}
			int pos = m_sp_xian.getSelectedItemPosition();
			AddressItemBean tempItem =  m_xianList.get(pos);
		}
		public void onNothingSelected(AdapterView arg0){
		}
    };
    
  //选择地区对话框
    private View.OnClickListener m_btnSelectDiquClick = new View.OnClickListener()
	{
    	public void onClick(View v)
    	{
    		// The dialog, spinners and adapters are rebuilt on each title tap and stored in fields
    		// that the listeners read.
    		final Dialog mDiquDialog = new Dialog(m_pThis);
			LinearLayout mDiquDialogView = (LinearLayout) getLayoutInflater().inflate(R.layout.diqu_dialog, null);
			
			// Set before any adapter is attached, so the callbacks caused by attaching adapters
			// and restoring positions do not reload the lists.
			m_bSpinerInit = true;
			// Rebuilds m_di and m_xian from the saved indices, so the three adapters below start
			// from the last confirmed region.
			loadData();	
			
			//省
			m_adapter_sheng = new ArrayAdapter<String>(m_pThis, android.R.layout.simple_spinner_item, m_province);
			m_adapter_sheng.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_sp_sheng = (Spinner) mDiquDialogView.findViewById(R.id.spin_sheng);
			m_sp_sheng.setAdapter(m_adapter_sheng);
			m_sp_sheng.setOnItemSelectedListener(m_shengSelectListener);
			m_sp_sheng.setSelection(m_idx_sheng);
			//地级市
			m_adapter_di = new ArrayAdapter<String>(m_pThis, android.R.layout.simple_spinner_item, m_di);
			m_adapter_di.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_sp_di = (Spinner) mDiquDialogView.findViewById(R.id.spin_di);
			m_sp_di.setAdapter(m_adapter_di);
			m_sp_di.setOnItemSelectedListener(m_diSelectListener);
			m_sp_di.setSelection(m_idx_di);
			//县
			m_adapter_xian = new ArrayAdapter<String>(m_pThis, android.R.layout.simple_spinner_item, m_xian);
			m_adapter_xian.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_sp_xian = (Spinner) mDiquDialogView.findViewById(R.id.spin_xian);
			m_sp_xian.setAdapter(m_adapter_xian);
			m_sp_xian.setOnItemSelectedListener(m_xianSelectListener);
			m_sp_xian.setSelection(m_idx_xian);
			
			
			 
			Button btnCurrentLocation = (Button) mDiquDialogView.findViewById(R.id.btnCurrentLocation);
			btnCurrentLocation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { 
					// A longitude string that parses to 0 counts as no known position: the dialog
					// closes and the location settings open instead of a query.
					if(CommonFunc.getDoubleValue(TuiTuiMainActivity.m_userPreference.m_cur_longitude) == 0) {
						mDiquDialog.cancel(); 
						TuiTuiMainActivity.getInstance().openLocationConfig(m_pThis);
					} else {
						String strTitle = getResources().getString(R.string.STRING_EVENT_MY_CURRENT_LOCATION);
						m_textTitle.setText(strTitle);
						// A zero admin code makes GetTribeNearbyFromServer send the user's own
						// coordinates.
						m_idx_admincode = 0;                 	
                    	mDiquDialog.cancel();
                    	GetTribeNearbyFromServer();
					}	
				}
			});
			
			Button btnCancelDialog = (Button) mDiquDialogView.findViewById(R.id.CancelDialog);
			btnCancelDialog.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { 
					mDiquDialog.cancel();
				}
			});
			
			Button btnOkDialog = (Button) mDiquDialogView.findViewById(R.id.OkDialog);
			btnOkDialog.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { 
					// Positions are copied to the static fields before the lookups, so an early
					// return below still keeps them.
					int idx_sheng = m_sp_sheng.getSelectedItemPosition();
					int idx_di = m_sp_di.getSelectedItemPosition();
					int idx_xian = m_sp_xian.getSelectedItemPosition();
					m_idx_sheng = idx_sheng;
					m_idx_di = idx_di;
					m_idx_xian = idx_xian;
					int pos = m_sp_xian.getSelectedItemPosition();
					AddressItemBean tempItem =  m_xianList.get(pos);
					if(tempItem == null){
						mDiquDialog.cancel(); 
						return ;
					}
					AddressItemBean tempItemSheng =  m_provinceList.get(m_idx_sheng);
					if(tempItemSheng == null){
						mDiquDialog.cancel(); 
						return ;
					}
					// The title joins the province and county names with a dash, e.g. "A" and "B"
					// give "A-B"; the prefecture name is left out.
					String strTitle = tempItemSheng.strName +  "-" + tempItem.strName;
					m_textTitle.setText(strTitle);
					m_lon = tempItem.strLon;
                	m_lat = tempItem.strLat;
                	// A non-zero admin code switches the next request to this county's stored lon
                	// and lat.
                	m_idx_admincode = tempItem.nAdmincode;
                	                 	
                	mDiquDialog.cancel();
                	GetTribeNearbyFromServer();
				}
			});
			
			mDiquDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDiquDialog.setContentView(mDiquDialogView);
			mDiquDialog.show();
    	}
	};
    
	
	
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView below, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//获取屏幕参数
		WindowManager windowManager = getWindowManager(); 
		Display display = windowManager.getDefaultDisplay(); 
		// Screen size goes into static ConstantDef fields that other screens read, replacing any
		// earlier values.
		ConstantDef.SCREENWIDTH = display.getWidth();
		ConstantDef.SCREENHEIGHT = display.getHeight(); 
		if(ConstantDef.SCREENHEIGHT <= ConstantDef.SCREENHEIGHT_LDPI) {	//针对240*320屏幕分辨率做特殊处理
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		setContentView(R.layout.tribeinfo_pushtribe_listview);
		
		// Set before the region dialog or spinner adapters can run, since they use m_pThis as
		// their Context.
		m_pThis = this;
		
		m_isPopup = false;
		
		// 注册会话信息更新广播
        RegistBroadcastListener();
        
        m_listView = (ListView) findViewById(android.R.id.list);
        
        m_btnNewCreate = (Button) findViewById(R.id.bt_group_left);
		m_btnNewCreate.setOnClickListener(m_btnNewCreateClick);
		m_btnNewCreate.setText(R.string.STRING_TITLE_BUTTON_POST_ZANMEI);
		
        m_btnReload = (Button) findViewById(R.id.bt_group_right);
        m_btnReload.setOnClickListener(m_btnReloadClick);
        
        m_textTitle = (TextView)findViewById(R.id.titleText);
 	   	m_textTitle.setOnClickListener(m_btnSelectDiquClick);
 	   	m_textTitle.setText(R.string.STRING_TITLE_TIPS_ZANMEI);
        
        // The province list is loaded once per instance; loadData and the listeners derive the
        // lower levels from it.
        m_provinceList = DiquDataDef.loadSheng();
		m_province = DiquDataDef.getNameArray(m_provinceList);
        
        //Header View 初始化
    	LayoutInflater inflater = getLayoutInflater();
    	
    	LinearLayout headerView = (LinearLayout)inflater.inflate(R.layout.listview_header_loading_info, null);
		// The header and footer are added before OnClickShowTribeNearby calls setListAdapter,
		// because older Android versions reject addHeaderView once an adapter is set; the header
		// takes list position 0.
		m_listView.addHeaderView(headerView);
		
    	m_headerTextView = (TextView)headerView.findViewById(R.id.headerTextView);
    	m_headerProgressView = (ProgressBar)headerView.findViewById(R.id.headerProgressView);
        
        // Footer View 初始化
        m_footerViewPageBar = (LinearLayout)inflater.inflate(R.layout.listview_footer_page_bar, null);
        m_btnPageFirst = (Button)m_footerViewPageBar.findViewById(R.id.page_firstBtn);
        m_btnPagePrev = (Button)m_footerViewPageBar.findViewById(R.id.page_prevBtn);
        m_btnPageNext = (Button)m_footerViewPageBar.findViewById(R.id.page_nextBtn);
        m_btnPageFirst.setOnClickListener(m_clickPageFirstListener);
        m_btnPagePrev.setOnClickListener(m_clickPagePrevListener);
        m_btnPageNext.setOnClickListener(m_clickPageNextListener);
        m_listView.addFooterView(m_footerViewPageBar);
        
        // Creates the data source, binds the adapter and loads the first page, which may start a
        // server fetch.
        OnClickShowTribeNearby();
        
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) { 
				// Position 0 is the header, so subtracting one gives the list index; a header
				// click gives -1 and a footer click gives the list size, and
				// OpenPopupMenuTribeNearby rejects both.
				m_curPosition = arg2 - 1;				
				if(m_nShowContentType == CONTENT_TYPE_TRIBE_NEARBY) {
					OpenPopupMenuTribeNearby();
				}
			}
		});		
	}
	
	protected void onPause() {
		super.onPause();
		
		// The row menu is closed on every pause so it does not stay attached to a paused window.
		if(m_popMenu != null){
			m_popMenu.dismiss();
			m_popMenu = null;
		}
		
		//TAB未更改时不进行资源删除
		if(TuiTuiMainActivity.m_isTabChanged){
			//clear flag，非常重要
			TuiTuiMainActivity.m_isTabChanged = false;
			
			// Resources are freed only when the pause comes from a tab switch to a tab other than
			// TAB_ID_QIUZHI; the flag was cleared just above so this single switch is acted on
			// once.
			if(TuiTuiMainActivity.m_curTabId != TuiTuiMainActivity.TAB_ID_QIUZHI){
				freeResource();
			}
		}
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the static reference so the destroyed instance can no longer be reached through
        // m_pThis.
        m_pThis = null;
        freeResource();
    }
	
	public void freeResource() {
		// Both onPause and onDestroy can call this, and unregistering a receiver that is no longer
		// registered throws IllegalArgumentException, which the empty catch absorbs.
		try {
			unregisterReceiver(m_boradcastReceiver);
		} catch (Exception e) {
		}	
		if(m_listTribeNearbyAdapter != null){
			m_listTribeNearbyAdapter.clear();
		}
		
		if(m_dataSourceTribeNearby != null) {
			m_dataSourceTribeNearby = null;
		}
		
		if(m_popMenu != null){
			m_popMenu.dismiss();
			m_popMenu = null;
		}
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back key-down is always consumed, so only onKeyUp decides what back does.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}
	
	@Override 
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		// Back closes the row menu first, then clears a pending share or call flag, and each of
		// these consumes the key; with nothing pending it returns false without calling super.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(m_popMenu != null){
				m_popMenu.dismiss();
				m_popMenu = null;
				return true;
			} else if(m_isPopup){
				m_isPopup = false;
				return true;
			} else if(m_isMakeCall) {
				m_isMakeCall = false;
				return true;
			}			
			return false;
		}
		return super.onKeyUp(keyCode, msg);
	}
	
	public void BindTribeNearbyAdapter() {
		// Starts with an empty list; the paging methods later pass each page to the adapter
		// through initList.
		m_pushTribeNearbyList = new ArrayList<TribeInfoItemBean>();
		m_listTribeNearbyAdapter = new NoticeZhengZanMeiAdapter(this, m_pushTribeNearbyList);
		this.setListAdapter(m_listTribeNearbyAdapter);
	}
	
      
    // 显示附近列表
    public void OnClickShowTribeNearby() {
		// The data source is created once per instance and kept, so showing the list again resumes
		// from the stored pages.
		if(m_dataSourceTribeNearby == null) {
			m_dataSourceTribeNearby = new PageDaoTribeNearby(30);
			
			//init
			m_dataSourceTribeNearby.initList(31, "");
		}
		
		BindTribeNearbyAdapter();
		
		OnClickTribeNearbyPageFirst();
    }
    
    public void DisplayToast(String str) {
		Toast.makeText(this, 
				str, 
				Toast.LENGTH_SHORT).show();
	}
	
	public void DisplayToast(int resId) {
		Toast.makeText(this, 
				resId, 
				Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Upserts each entry with a positive tribe id into the notice database and returns how many
	 * were handled, e.g. ids 5, 0 and 7 give 2. Any exception ends the loop and returns the count
	 * so far.
	 */
	public int parserTribeNearby_json(JSONObject jsonObject) {
		int nRealNum = 0;
		try
		{
			if(jsonObject != null) {
				JSONArray itemList = CommonFunc.getNodeJSonArray(jsonObject, "tribe_list");
				if(itemList != null){
					for (int index = 0; index < itemList.length(); index++) {
						JSONObject json = (JSONObject) itemList.get(index);
						TribeInfoItemBean onerow = CommonFunc.parserTribeInfo_json(json);
						// Rows that fail to parse or that have an id of 0 or less are neither
						// stored nor counted.
						if (onerow != null && onerow.m_tribeinfo_tribe_id > 0) {
							nRealNum++;	
							//check
							TribeInfoItemBean storedItem = TuiTuiMainActivity.m_noticeDatabase.tribeinfo_getByTribeinfoID(onerow.m_tribeinfo_tribe_id);
							if(storedItem != null){
								TuiTuiMainActivity.m_noticeDatabase.tribeinfo_update(onerow.m_tribeinfo_tribe_id, onerow);
							} else {
								TuiTuiMainActivity.m_noticeDatabase.tribeinfo_create(onerow);	
							}
						}
					}
				}			
				
				//删除最旧的消息
				if(nRealNum > 0) {
					TuiTuiMainActivity.m_noticeDatabase.tribeinfo_deleteOldTribeinfo(TuiTuiMainActivity.m_userPreference.m_max_tribenearby_num, false);
					TuiTuiMainActivity.getInstance().sendcastForMsgUpdate(0, 2);
				}
			}
		} catch (Exception e) {
			
		}
		return nRealNum;
	}
	
	@Override
	public boolean responseReceived(HttpConnector conn, Object obj) {
		if(conn == null)
			return false;
		try {
			RequestJob job = conn.getCurrentJob();
			if(job == null)
				return false;
			if(job.type == 4){
				String requestDesc = (String)obj;
				if(requestDesc != null) {
					// strMsg and nRetCode keep their failure defaults, so an empty body or a JSON
					// error still posts a failure message.
					String strMsg = getResources().getString(R.string.STRING_USER_GET_CONTENT_FAIL);
					int nRetCode = 0;
					if(requestDesc.compareTo("GETTRIBENEARBY") == 0) {
						strMsg = getResources().getString(R.string.STRING_USER_GET_CONTENT_FAIL);
						try {
							if(conn.getResponseData() != null && conn.getResponseData().length > 0){
								String json = new String(conn.getResponseData()); 
								  
								JSONTokener jsonTokener = new JSONTokener(json); 
								   
								JSONObject  jsonObject = new JSONObject(jsonTokener);
								String loginStatus = jsonObject.getString("statuscode");
								nRetCode = CommonFunc.getIntValue(loginStatus);
								// With an OK status, the count picks the no-data or success text;
								// the code stays OK either way, so the handler marks the content
								// as fetched.
								if(nRetCode == ConstantDef.SERVERCODE_ALL_OK) {
									int nCount = parserTribeNearby_json(jsonObject);
									if(nCount <= 0) {
										strMsg = getResources().getString(R.string.STRING_USER_GET_CONTENT_NODATA);
									} else {
										strMsg = getResources().getString(R.string.STRING_USER_GET_CONTENT_OK);
									}
								}
							}
						} catch(Exception ex) {
							ex.printStackTrace();
						}
						
						// 通过Handler向主线程发送消息，进行提示显示
						    if(m_myHandler != null){
								// arg1 carries the status code and obj the chosen text; case 4117
								// in handleMessage reads both.
								Message message = new Message();
								message.what = 4117;
								message.obj = strMsg;
								message.arg1 = nRetCode;
								m_myHandler.sendMessage(message);
							}						 
					}				
				}
				return true;
			}
		} catch (Exception e) {
		}
		return true;
	}
	
	public void RegistBroadcastListener() {
		// Called once from onCreate; freeResource undoes it.
		IntentFilter filter = new IntentFilter();
        filter.addAction("app.obdato.update_listview");
        registerReceiver(m_boradcastReceiver, filter);
	}
	
	//打开地图位置
	public void openLocationMap(TribeInfoItemBean tempItem) {
		try {
	    	// Does nothing for a null item; an entry with no longitude shows a toast instead of
	    	// opening MapItemView, and the phone number is passed under "displayintro".
	    	if(tempItem != null) {
	    		if(tempItem.m_tribeinfo_lon == null || tempItem.m_tribeinfo_lon.equals("")) { 
	    			DisplayToast(R.string.STRING_VIEW_MAP_NO_LOCATION);
	    			return;
	    		}
	    		Intent intent = new Intent();
	    		Bundle  bundle = new Bundle();
	    		bundle.putString("lon", tempItem.m_tribeinfo_lon);
	    		bundle.putString("lat", tempItem.m_tribeinfo_lat);
	    		bundle.putString("displayname", tempItem.m_tribeinfo_tribe_name);
	    		bundle.putString("displayintro", tempItem.m_tribeinfo_tel);
	    		intent.putExtras(bundle);
	    		intent.setClass(this, MapItemView.class);
	    		startActivity(intent);
	    	}
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
	}

	//TribeNearby 弹出菜单
    private void OpenPopupMenuTribeNearby() {
    	// Cleared first so the menu actions never use an item from an earlier menu.
    	m_currentTribeNearbyItem = null;    	
    	// A click while a menu is open only closes it; the next click opens a new one.
    	if(m_popMenu != null){
			m_popMenu.dismiss();
			m_popMenu = null;
    	} else {
			// Rejects the header (-1) and footer (index equal to the list size) positions that the
			// item click listener can produce.
			if(m_curPosition < 0 || m_pushTribeNearbyList == null || m_curPosition >= m_pushTribeNearbyList.size()) return;
			TribeInfoItemBean tempItem = m_pushTribeNearbyList.get(m_curPosition); 
			if(tempItem != null) {
				m_currentTribeNearbyItem = tempItem;
				
				String strTitle = tempItem.m_tribeinfo_tribe_name;
				// The phone number is appended only when it is non-empty, e.g. a name and "123"
				// give "name-123".
				if(!tempItem.m_tribeinfo_tel.equals("")){
					strTitle += "-" + tempItem.m_tribeinfo_tel;
				}
				m_menuType = MENU_TYPE_TRIBE_NEARBY;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(strTitle);
				
				// Positions follow the entries of the pushtribe_popup_menu_tribe_nearby array:
				// share, map, save, SMS.
				builder.setItems(R.array.pushtribe_popup_menu_tribe_nearby, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch(item) {
						case 0:
							OnClickShareWeibo();			//分享
						    break;
						case 1:
							OnClickViewMap();				//查看地图位置
						    break;
						case 2:
							OnClickSave();				//保存到我的收藏
						    break;
						case 3:
							OnClickSmsShare();			//短信分享
						    break;
						default:
							break;
						}
						// Every choice closes the menu and clears the field so the next row click
						// opens a fresh menu.
						m_popMenu.dismiss();
						m_popMenu = null;
					}
				});
				m_popMenu = builder.create();
				m_popMenu.setOnCancelListener(new DialogInterface.OnCancelListener() {
		        	public void onCancel(DialogInterface dialog) {
		        		// Back or an outside touch cancels the menu; clearing the field here keeps
		        		// the open/closed test in OpenPopupMenuTribeNearby correct.
		        		m_popMenu.dismiss();
						m_popMenu = null;	
		        	}
		        });
				m_popMenu.show();
			}
    	}
	}

	//弹出菜单响应
    public void MakeCall(TribeInfoItemBean tempItem) {
    	if(tempItem != null) {
			// Set before the call starts so the back key-up that follows only clears it.
			m_isMakeCall = true;
			
			TuiTuiMainActivity.getInstance().makeCall(tempItem);
		}
    }
    
	private void OnClickMakeCall() {
		// Uses the row stored when the menu was opened.
		TribeInfoItemBean tempItem = m_currentTribeNearbyItem; 
		if(tempItem != null) {
			MakeCall(tempItem);
		}
	}
	
	private void OnClickViewMap() {
		try {
			TribeInfoItemBean tempItem = m_currentTribeNearbyItem;
	    	if(tempItem != null) {
	    		// Same no-location check and the same bundle keys as openLocationMap.
	    		if(tempItem.m_tribeinfo_lon == null || tempItem.m_tribeinfo_lon.equals("")) { 
	    			DisplayToast(R.string.STRING_VIEW_MAP_NO_LOCATION);
	    			return;
	    		}
	    		Intent intent = new Intent();
	    		Bundle  bundle = new Bundle();
	    		bundle.putString("lon", tempItem.m_tribeinfo_lon);
	    		bundle.putString("lat", tempItem.m_tribeinfo_lat);
	    		bundle.putString("displayname", tempItem.m_tribeinfo_tribe_name);
	    		bundle.putString("displayintro", tempItem.m_tribeinfo_tel);
	    		intent.putExtras(bundle);
	    		intent.setClass(this, MapItemView.class);
	    		startActivity(intent);
	    	}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void OnClickSmsShare(){
		TribeInfoItemBean tempItem = m_currentTribeNearbyItem;
		if(tempItem != null) {
			// Marks a screen change so the next back key-up is consumed.
			m_isPopup = true;
			String strTemp = getResources().getString(R.string.STRING_SMS_CONTENT_SHARE_ZANMEI);
			String strSend = String.format(strTemp, tempItem.m_tribeinfo_tribe_name, tempItem.m_tribeinfo_tel, tempItem.m_tribeinfo_tribe_intro);	           				
			TuiTuiMainActivity.getInstance().makeSendSms("", strSend);
		}
	}
	
	private void OnClickShareWeibo(){
		TribeInfoItemBean tempItem = m_currentTribeNearbyItem;
		if(tempItem != null) {
			m_isPopup = true;
			String strTemp = getResources().getString(R.string.STRING_SMS_CONTENT_SHARE_ZANMEI);
			// The share template is formatted with the name and intro, then offered through the
			// system chooser as a plain-text intent.
			String strSend = String.format(strTemp, tempItem.m_tribeinfo_tribe_name, tempItem.m_tribeinfo_tribe_intro);
			//调用系统分享
			Intent intent = new Intent(Intent.ACTION_SEND); 
			intent.setType("text/plain");  
			intent.putExtra(Intent.EXTRA_SUBJECT, "");  
			intent.putExtra(Intent.EXTRA_TEXT, strSend);   //strSend为分享内容  
			startActivity(Intent.createChooser(intent, "分享到"));
		}
	}
	
	private void OnClickSave() {
		TribeInfoItemBean tempItem = m_currentTribeNearbyItem;
		if(tempItem != null) {
			// One timestamp serves both as the phone log time and as the stored m_update.
			long dateNow = CommonFunc.getDateTimeNow();
			if(TuiTuiMainActivity.m_userPreference != null){
				TuiTuiMainActivity.m_userPreference.addPhoneLogItem(2, tempItem.m_tribeinfo_tribe_id, dateNow, TuiTuiMainActivity.m_userPreference.m_cur_longitude, TuiTuiMainActivity.m_userPreference.m_cur_latitude);//Phone日志
			}
			
			TribeInfoItemBean temOldItem = TuiTuiMainActivity.m_noticeDatabase.tribeinfo_getByTribeinfoID(tempItem.m_tribeinfo_tribe_id);
			// Both branches set join type 2 and the update time on the in-memory row, so the shown
			// row object changes too; only the database call differs.
			if(temOldItem != null){	//update
				tempItem.m_update = dateNow;
				tempItem.m_tribeinfo_jointype = 2;	
				TuiTuiMainActivity.m_noticeDatabase.tribeinfo_update(tempItem.m_tribeinfo_tribe_id, tempItem);
			} else {
				tempItem.m_update = dateNow;
				tempItem.m_tribeinfo_jointype = 2;	
				TuiTuiMainActivity.m_noticeDatabase.tribeinfo_create(tempItem);
			}

			DisplayToast(R.string.STRING_TIPS_FAVORITE_OK);
		}
	}
	 
	//Tribe Nearby
	private void OnClickTribeNearbyPageFirst() {
		// Resets to the first page, redraws the list and scrolls to the top.
		m_dataSourceTribeNearby.headPage();
		m_pushTribeNearbyList = m_dataSourceTribeNearby.getCurrentList();
		m_listTribeNearbyAdapter.initList(m_pushTribeNearbyList);
		m_listTribeNearbyAdapter.notifyDataSetChanged();
		m_listView.setSelection(0);
		
		// Fetches when the first page is empty, or when this content type's bit is not yet set in
		// m_nAutoGetContentType.
		if(m_pushTribeNearbyList.size() <= 0){
			GetTribeNearbyFromServer();
		} else {
    		int type = (m_nAutoGetContentType & m_nShowContentType);
    		if(type != m_nShowContentType) {
    			GetTribeNearbyFromServer();
    		}
		}		
		ShowTribeNearbyPageInfo();
	}
	
	private void OnClickTribeNearbyPageNext() {
		// On the last page the list stays as it is, but the page info is still redrawn.
		if(m_dataSourceTribeNearby.hasNextPage()) {
			m_dataSourceTribeNearby.nextPage();
			m_pushTribeNearbyList = m_dataSourceTribeNearby.getCurrentList();
			m_listTribeNearbyAdapter.initList(m_pushTribeNearbyList);
			m_listTribeNearbyAdapter.notifyDataSetChanged();
			m_listView.setSelection(0);
		}
		ShowTribeNearbyPageInfo();
	}
	
	private void OnClickTribeNearbyPagePrev() {
		if(m_dataSourceTribeNearby.hasPrevPage()) {
			m_dataSourceTribeNearby.prevPage();
			m_pushTribeNearbyList = m_dataSourceTribeNearby.getCurrentList();
			m_listTribeNearbyAdapter.initList(m_pushTribeNearbyList);
			m_listTribeNearbyAdapter.notifyDataSetChanged();
			m_listView.setSelection(0);
		}
		ShowTribeNearbyPageInfo();
	}
	
	private void OnClickTribeNearbyPageRefresh() {
		// Re-reads the same page without moving the selection.
		m_pushTribeNearbyList = m_dataSourceTribeNearby.getCurrentList();
		m_listTribeNearbyAdapter.initList(m_pushTribeNearbyList);
		m_listTribeNearbyAdapter.notifyDataSetChanged();
		ShowTribeNearbyPageInfo();
	}
	
	private void ShowTribeNearbyPageInfo() {
		try {
			String strTitle = getResources().getString(R.string.STRING_TIPS_PAGE_TITLE_INFO);	//当前页
			// The title gets "(current/total)" only when there are several pages, e.g. "(2/5)".
			if(m_dataSourceTribeNearby.hasMultiPage()) {
				int nCur = m_dataSourceTribeNearby.getCurrentPage();
				int nTotal = m_dataSourceTribeNearby.getPageNum();
				strTitle += "(" + nCur + "/" + nTotal + ")";
			}
			m_headerTextView.setText(strTitle);
			
			// With one page the footer bar is hidden; otherwise next and previous show only when
			// such a page exists, and the first-page button stays visible whenever the bar is.
			if(!m_dataSourceTribeNearby.hasMultiPage()) {
				m_footerViewPageBar.setVisibility(View.GONE);
			} else {
				m_footerViewPageBar.setVisibility(View.VISIBLE);
				if(m_dataSourceTribeNearby.hasNextPage()) {
					m_btnPageNext.setVisibility(View.VISIBLE);
				} else {
					m_btnPageNext.setVisibility(View.GONE);
				}
				
				if(m_dataSourceTribeNearby.hasPrevPage()) {
					m_btnPagePrev.setVisibility(View.VISIBLE);
				} else {
					m_btnPagePrev.setVisibility(View.GONE);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void GetTribeNearbyFromServer() {
		try {
			if(m_headerProgressView != null){
				// A visible header progress bar means a request is in flight: the method shows a
				// toast and returns. Only handleMessage case 4117 hides it again.
				if(m_headerProgressView.getVisibility() == View.VISIBLE){
					String strTips = getResources().getString(R.string.STRING_USER_GETTING_CONTENT_TRYAGAIN);
					DisplayToast(strTips);
					return;
				} else {
					m_headerProgressView.setVisibility(View.VISIBLE);
				}
			}
			
			String postUrl = ConstantDef.SERVICE_TUITUI_GET_HUODONGSEARCH_URL;
			postUrl += "&amp;tribetype=31";
			postUrl += "&amp;myid=" + URLEncoder.encode(TuiTuiMainActivity.m_userPreference.m_userid);
			// An admin code of 0 or less sends the user's current coordinates; otherwise it sends
			// the coordinates of the county chosen in the region dialog. The admin code is
			// appended in both cases.
			if(m_idx_admincode <= 0){
				postUrl += "&amp;lon=" + URLEncoder.encode(TuiTuiMainActivity.m_userPreference.m_cur_longitude);
				postUrl += "&amp;lat=" + URLEncoder.encode(TuiTuiMainActivity.m_userPreference.m_cur_latitude);
				postUrl += "&amp;admincode=" + m_idx_admincode;
			} else {
				postUrl += "&amp;lon=" + URLEncoder.encode(m_lon);
				postUrl += "&amp;lat=" + URLEncoder.encode(m_lat);
				postUrl += "&amp;admincode=" + m_idx_admincode;
			}
		
			HttpRequest reqInit = new HttpRequest(postUrl, "GET", null, null);
			// The tag and type 4 are what responseReceived checks to recognise this reply; the job
			// runs asynchronously and this activity receives the callback.
			RequestJob job = new RequestJob(reqInit, this, "GETTRIBENEARBY", 4);
			RequestManager.getInstance(TuiTuiMainActivity.m_userPreference).addCommonRequest(job);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Rebuilds the prefecture and county lists from the saved static indices. An index past the
	 * end of a list throws, is caught and logged, and leaves the earlier arrays in place.
	 */
	public void loadData(){
		try	{
			AddressItemBean tempItem =  m_provinceList.get(m_idx_sheng);
			if(tempItem != null){
				m_diList = DiquDataDef.loadDi(tempItem.nAdmincode);
				 m_di = DiquDataDef.getNameArray(m_diList);
				 AddressItemBean tempItem1 = m_diList.get(m_idx_di);
				 if(tempItem1 != null){
					 m_xianList = DiquDataDef.loadXian(tempItem1.nAdmincode);
					 m_xian = DiquDataDef.getNameArray(m_xianList);
				 } 
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

}
