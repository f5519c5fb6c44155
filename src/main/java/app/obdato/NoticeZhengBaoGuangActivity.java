/*
 * Shows a paged list of nearby tribe records and lets the user fetch fresh ones from the server,
 * pick a region, and act on one entry through a popup menu. A fetch builds a GET URL with
 * tribetype 30 and the chosen location, then queues a RequestJob tagged "GETTRIBENEARBY".
 * responseReceived parses the reply, upserts rows into TuiTuiMainActivity's notice database, and
 * posts a result message to m_myHandler, which hides the header spinner and shows a toast. The
 * list itself is re-read from the PageDao when the "app.obdato.update_listview" broadcast arrives
 * or a page button is pressed. The region choice and the fetched-type bits are static, so they
 * outlive a single instance of the activity.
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

public class NoticeZhengBaoGuangActivity extends ListActivity 
implements ResponseProcessor
{	
	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy; the region
	 * dialog and its spinner adapters use it as their Context.
	 */
	public static NoticeZhengBaoGuangActivity m_pThis = null;
	/**
	 * These values double as bit flags in m_nAutoGetContentType, so they must stay distinct single
	 * bits.
	 */
	public static final int CONTENT_TYPE_TRIBE_MESSAGE	= 1;
	public static final int CONTENT_TYPE_TRIBE_NEARBY	= 2;

	public static final int MENU_TYPE_ALL				= 1;
	public static final int MENU_TYPE_NO_RELAY			= 2;
	public static final int MENU_TYPE_TRIBE_NEARBY		= 3;

	/**
	 * Only CONTENT_TYPE_TRIBE_NEARBY has handling in this class; every listener checks it before
	 * acting.
	 */
	public static int m_nShowContentType				= CONTENT_TYPE_TRIBE_NEARBY;
	/**
	 * Bit set of content types already fetched successfully. Because it is static, a recreated
	 * activity that finds a non-empty first page does not fetch again.
	 */
	public static int m_nAutoGetContentType				= 0;
	
	/**
	 * Region fields are static, so the last chosen region and spinner positions survive
	 * recreation. An m_idx_admincode of 0 or less makes GetTribeNearbyFromServer use the user's
	 * current coordinates instead of m_lon and m_lat.
	 */
	public static String m_lon							= "";      //地区经度
	public static String m_lat							= "";      //地区纬度
	public static int m_idx_sheng						= 0;       //地区选择
	public static int m_idx_di							= 0;       //地区选择
	public static int m_idx_xian						= 0;       //地区选择
	public static int m_idx_admincode					= 0;       //地区代码

	ArrayAdapter<String> m_adapter_sheng;
	ArrayAdapter<String> m_adapter_di;
	ArrayAdapter<String> m_adapter_xian;

	
	private ListView					m_listView						= null;
	private NoticeZhengBaoGuangAdapter  m_listTribeNearbyAdapter		= null;
	private List<TribeInfoItemBean>     m_pushTribeNearbyList			= null;
	PageDao                             m_dataSourceTribeNearby			= null;
    /**
     * Index into m_pushTribeNearbyList with the header row already subtracted; -1 until a row is
     * tapped.
     */
    private int							m_curPosition					= -1;
	private ProgressDialog 				m_proDialog 					= null;
	
	/**
	 * m_isPopup and m_isMakeCall record that a share or a call was started, so that the next Back
	 * key-up is consumed by onKeyUp instead of being ignored silently.
	 */
	public  boolean						m_isPopup						= false;
	public  boolean						m_isMakeCall					= false;     //当前动作是打电话
	private Button                      m_btnNewCreate              	= null;
    private Button                      m_btnReload              		= null;

	/**
	 * Non-null while the item menu is showing; each close path resets it to null, and
	 * OpenPopupMenuTribeNearby uses null to decide between opening and closing.
	 */
	AlertDialog 						m_popMenu						= null;
	int 								m_menuType 						= 0;
	TribeMsgItemBean					m_currentItem 					= null;
	TribeInfoItemBean					m_currentTribeNearbyItem		= null;
	
	
	//头部提示和底部翻页
	TextView            m_headerTextView         = null;               //listview头部提示信息 
	/**
	 * Besides the animation, its visibility serves as the "fetch in progress" flag checked by
	 * GetTribeNearbyFromServer and cleared by m_myHandler.
	 */
	ProgressBar         m_headerProgressView     = null;               //listview头部提示信息的动画
	LinearLayout 		m_footerViewPageBar		 = null;               //翻页栏
	Button              m_btnPageFirst           = null;
	Button              m_btnPagePrev            = null;
	Button              m_btnPageNext            = null;
	
	
	public int   m_loadingImgTribeNum							= 0;       //加载的图片数量.
	
	
	/**
	 * True while the region dialog is being built, so the onItemSelected calls fired by setAdapter
	 * and setSelection do not rebuild the lists; the county listener clears it on its first
	 * callback.
	 */
	public boolean			m_bSpinerInit	   					= true;
	private Spinner         m_sp_sheng;
	private Spinner         m_sp_di;
	private Spinner         m_sp_xian;
	
	private Vector<AddressItemBean> m_provinceList				= null;
	private Vector<AddressItemBean> m_diList					= null;
	private Vector<AddressItemBean> m_xianList					= null;
	private String[] 				m_province					= null;
	private String[] 				m_di						= null;
	private String[] 				m_xian						= null;
    private TextView                m_textTitle                 = null;    //标题框

	
	//消息处理
	public Handler m_myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{					
			try
			{
				switch(msg.what)
				{
					// 4117 is the code responseReceived uses for a fetch result: arg1 carries the
					// server status code and obj the toast text.
					case 4117:    //取得附近信息的结果
					{
						if(m_headerProgressView != null)
						m_headerProgressView.setVisibility(View.GONE);
						String strTips		= (String)msg.obj;

						if(msg.arg1==ConstantDef.SERVERCODE_ALL_OK)
						{
							// Marks nearby content as fetched: with the field at 0, 0 | 2 gives 2.
							// OnClickTribeNearbyPageFirst then sees 2 & 2 == 2 and skips the
							// server call for a non-empty page.
							m_nAutoGetContentType |= CONTENT_TYPE_TRIBE_NEARBY;
							DisplayToast(strTips);
						}
						else
							DisplayToast(R.string.STRING_USER_GET_CONTENT_FAIL);
					}
					break;
						
					default:
					break;
				}
				
				super.handleMessage(msg);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	};	
	
	
    //消息广播接收
    private BroadcastReceiver m_boradcastReceiver = new BroadcastReceiver()
    {    	
        @Override
        public void onReceive(Context context, Intent intent) 
        {   
        	try
        	{
				String action = intent.getAction();
				if("app.obdato.update_listview".equals(action)) 
				{
					int    pushID  		= intent.getIntExtra("pushmsgid", -1);
					int    updateType   = intent.getIntExtra("update_type", -1);
					if(m_nShowContentType==CONTENT_TYPE_TRIBE_NEARBY)
					{
						// Update type 2 makes the data source reload before the page is re-read;
						// any other type only re-reads the current page.
						if(updateType == 2 && m_dataSourceTribeNearby!=null)
						{
							m_dataSourceTribeNearby.updateNotify();
						}
						OnClickTribeNearbyPageRefresh();
					}
				}
				else if("app.obdato.phone_statechange".equals(action)) 
				{

				}
        	}
        	catch(Exception ex)
        	{
        		ex.printStackTrace();
        	}
        }
    };
	
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView; Android rejects them once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager wm 	= getWindowManager();
		Display display 	= wm.getDefaultDisplay();
		// Screen size goes into the global ConstantDef fields so other screens can read it; a
		// height at or below SCREENHEIGHT_LDPI switches this window to full screen.
		ConstantDef.SCREENWIDTH  = display.getWidth();
		ConstantDef.SCREENHEIGHT = display.getHeight();
		
		//小屏幕时全屏显示
		if(ConstantDef.SCREENHEIGHT<=ConstantDef.SCREENHEIGHT_LDPI)
		{
			getWindow().setFlags( 
					WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				    WindowManager.LayoutParams.FLAG_FULLSCREEN ); 
		}
    
        setContentView(R.layout.tribeinfo_pushtribe_listview);
        // Set before any listener can fire, because the region dialog code builds its adapters and
        // dialog with m_pThis.
        m_pThis   = this;
        m_isPopup = false;
    	
        //注册命令监听处理
        RegistBroadcastListener();
        
		m_listView          = (ListView) findViewById(android.R.id.list);		
		
		//提报信息
		m_btnNewCreate		= (Button)findViewById(R.id.bt_group_left);
		m_btnNewCreate.setOnClickListener(m_btnNewCreateClick);
		m_btnNewCreate.setText(R.string.STRING_TITLE_BUTTON_POST_BAOGUANG);
		
		//刷新数据
		m_btnReload		    = (Button)findViewById(R.id.bt_group_right);
		m_btnReload.setOnClickListener(m_btnReloadClick);

    	//显示地区
		m_textTitle = (TextView)findViewById(R.id.titleText);
		m_textTitle.setOnClickListener(m_btnSelectDiquClick);	
		m_textTitle.setText(R.string.STRING_TITLE_TIPS_BAOGUANG);
				
		//设置地区菜单
		m_provinceList     = DiquDataDef.loadSheng();
		m_province         = DiquDataDef.getNameArray(m_provinceList);
		
       //初始化头部提示栏
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout pTip    = (LinearLayout)inflater.inflate(R.layout.listview_header_loading_info, null);
		// Header and footer are added before the list adapter is set in OnClickShowTribeNearby,
		// since older ListView versions refuse addHeaderView after setAdapter.
		m_listView.addHeaderView(pTip);
		m_headerTextView      = (TextView)pTip.findViewById(R.id.headerTextView);
		m_headerProgressView  = (ProgressBar)pTip.findViewById(R.id.headerProgressView);

		//初始化底部翻页栏
		m_footerViewPageBar = (LinearLayout)inflater.inflate(R.layout.listview_footer_page_bar, null);
		m_btnPageFirst      = (Button)m_footerViewPageBar.findViewById(R.id.page_firstBtn);
		m_btnPagePrev       = (Button)m_footerViewPageBar.findViewById(R.id.page_prevBtn);
		m_btnPageNext       = (Button)m_footerViewPageBar.findViewById(R.id.page_nextBtn);
		m_btnPageFirst.setOnClickListener(m_clickPageFirstListener);
		m_btnPagePrev.setOnClickListener(m_clickPagePrevListener);
		m_btnPageNext.setOnClickListener(m_clickPageNextListener);
		m_listView.addFooterView(m_footerViewPageBar); 
		
	    // With the default content type, this binds the adapter and loads the first page, fetching
	    // from the server if needed.
	    if(m_nShowContentType==CONTENT_TYPE_TRIBE_NEARBY)
		{
			OnClickShowTribeNearby();
		}
	
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
			{
				// The header view occupies list position 0. Tapping the first data row gives arg2
				// = 1, so m_curPosition = 0; tapping the header gives -1, which
				// OpenPopupMenuTribeNearby ignores.
				m_curPosition = arg2-1;    //减去头部提示栏
				if(m_nShowContentType==CONTENT_TYPE_TRIBE_NEARBY)
				{
					OpenPopupMenuTribeNearby();
				}
			}			
		});
    }
    

    @Override
    protected void onPause() 
 	{
    	super.onPause();
    	
    	//删除菜单
		if(m_popMenu != null)
		{
			m_popMenu.dismiss();
			m_popMenu = null;
		}	
		
		// Consumes the main activity's tab-changed flag. Resources are freed only when the switch
		// left TAB_ID_ZHAOREN; a pause for any other reason keeps the list and receiver.
		if(TuiTuiMainActivity.m_isTabChanged)
		{
			TuiTuiMainActivity.m_isTabChanged = false;
			if(TuiTuiMainActivity.m_curTabId!=TuiTuiMainActivity.TAB_ID_ZHAOREN)
			{
				freeResource();
			}
		}
 	}
    
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		m_pThis = null;
		// freeResource may already have run from onPause. The try around unregisterReceiver
		// absorbs the exception Android throws for a receiver that is not registered.
		freeResource();
	}
	
	/**
	 * Unregisters the broadcast receiver, empties the adapter, drops the data source so the next
	 * OnClickShowTribeNearby builds a new one, and closes any open menu.
	 */
	public void freeResource()
	{
		try
		{
			unregisterReceiver(m_boradcastReceiver);
		}
		catch(Exception e)
		{
		}

		if(m_listTribeNearbyAdapter != null)
			m_listTribeNearbyAdapter.clear();
		if(m_dataSourceTribeNearby != null)
			m_dataSourceTribeNearby = null;

		if(m_popMenu != null)
		{
			m_popMenu.dismiss();
			m_popMenu = null;
		}
	}
	
	//Event:KeyDown
    @Override 
	public boolean onKeyDown(int keyCoder,KeyEvent msg)
	{
		// Back is consumed on key-down so the default handling never starts; onKeyUp decides what
		// Back does.
		if(keyCoder==KeyEvent.KEYCODE_BACK)
    	{
    		return true;
    	}
    	return super.onKeyDown(keyCoder, msg);
	}
	
	//Event:KeyUp
    @Override 
	public boolean onKeyUp(int keyCoder,KeyEvent msg)
	{
    	// Each Back press clears only one state, in this order: open menu, then share flag, then
    	// call flag. With none set, Back returns false and does nothing else, since super is not
    	// called for it.
    	boolean bhandle = false;
    	
    	if(keyCoder==KeyEvent.KEYCODE_BACK)
    	{
    		if(m_popMenu != null)
    		{
    			m_popMenu.dismiss();
    			m_popMenu = null;
    			bhandle = true;
    		}
    		else if(m_isPopup==true)
    		{
    			m_isPopup = false;
    			bhandle   = true;
    		}
    		else if(m_isMakeCall==true)
    		{
    			m_isMakeCall = false;    //去掉打电话的标志
    			bhandle = true;
    		}
    	}
    	else
    		bhandle = super.onKeyUp(keyCoder,msg);
		return bhandle;
	}
    
    
	//绑定适配器
    public void BindTribeNearbyAdapter()
    {
    	// Starts with an empty list; the paging methods replace the adapter's contents through
    	// initList.
    	m_pushTribeNearbyList		= new ArrayList<TribeInfoItemBean>();
    	m_listTribeNearbyAdapter	= new NoticeZhengBaoGuangAdapter(this, m_pushTribeNearbyList);
        setListAdapter(m_listTribeNearbyAdapter);
    }
    

    //显示附近信息
	public void OnClickShowTribeNearby()
	{
        // The data source is created once per instance, or again after freeResource nulls it; the
        // adapter is rebound on every call.
        if(m_dataSourceTribeNearby == null)
        {
	        m_dataSourceTribeNearby = new PageDaoTribeNearby(30);
	        m_dataSourceTribeNearby.initList(30, "");
        }
        BindTribeNearbyAdapter();
        OnClickTribeNearbyPageFirst();  //第一页
	}
	
	//提示
	public void DisplayToast(String str)
	{
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();    
	}
	
	//提示
	public void DisplayToast(int resId)
	{
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();    
	}

    //解析json
    public int parserTribeNearby_json(final JSONObject jsonObject)
    {
    	int nRealNum = 0;
    	if (jsonObject != null) 
    	{
			try 
			{
				JSONArray itemList  = CommonFunc.getNodeJSonArray(jsonObject, "tribe_list");
				if (itemList != null) 
				{
					for (int i = 0; i < itemList.length(); i++) 
					{
						JSONObject json = (JSONObject) itemList.get(i);
						TribeInfoItemBean onerow = CommonFunc.parserTribeInfo_json(json);
						// Rows that fail to parse or have an id of 0 or less are skipped and not
						// counted. For example, three entries with ids 5, 0 and 7 store two rows
						// and return 2.
						if(onerow!=null && onerow.m_tribeinfo_tribe_id>0)
						{
							nRealNum++;
							
							// Upsert by tribe id: an existing row is overwritten with the new
							// values, otherwise a new row is created.
							TribeInfoItemBean storedItem = TuiTuiMainActivity.m_noticeDatabase.tribeinfo_getByTribeinfoID(onerow.m_tribeinfo_tribe_id);
							if(storedItem!=null)
							{
								TuiTuiMainActivity.m_noticeDatabase.tribeinfo_update(onerow.m_tribeinfo_tribe_id, onerow);
							}
							else   //不存在数据，则添加
							{
								TuiTuiMainActivity.m_noticeDatabase.tribeinfo_create(onerow);
							}
						}
					}
				}
				
				// Old rows are trimmed to the user's m_max_tribenearby_num limit, and the update
				// is announced, only when at least one row was stored.
				if(nRealNum>0)
				{
					//删除旧数据
					TuiTuiMainActivity.m_noticeDatabase.tribeinfo_deleteOldTribeinfo(TuiTuiMainActivity.m_userPreference.m_max_tribenearby_num, false);
					
					//更新通知
					TuiTuiMainActivity.getInstance().sendcastForMsgUpdate(0, 2);
				}
			} 
			catch (Exception e) 
			{
			}
    	}
    	return nRealNum;
    }
	
  //消息返回处理
  	@Override
	public boolean responseReceived(HttpConnector conn, Object data) 
	{
		// Returns false only when the connection or its job is missing; every other path
		// acknowledges the response with true.
		if(conn == null)
			return false;
		
		try 
		{
			//取得返回请求和请求结果参数
			RequestJob curJob = conn.getCurrentJob();
			if(curJob==null)
				return false;	
			// Only jobs queued with type 4, as GetTribeNearbyFromServer does, are handled here.
			if(curJob.type != 4) 
				return true;
			
			// data carries the tag string given to the RequestJob, which selects the branch below.
			String strdesc = (String) data;
			if(strdesc==null)
				return true;
		
			String strMsg = getResources().getString(R.string.STRING_USER_GET_CONTENT_FAIL);
			// nRetCode stays 0 when the body is empty or parsing throws, and strMsg keeps the
			// failure text, so the handler always receives a message.
			int nRetCode = 0;
			
			//处理事件： 服务器返回的结果
			if(strdesc.compareTo("GETTRIBENEARBY")==0)
			{
				try
				{
					strMsg = getResources().getString(R.string.STRING_USER_GET_CONTENT_FAIL);
					
					//取得返回的数据
					if(conn.getResponseData() != null && conn.getResponseData().length > 0)
					{
						String json = new String(conn.getResponseData());
						JSONTokener jsonTokener = new JSONTokener(json);
					    JSONObject jsonObject = new JSONObject(jsonTokener);
					    
					    //解析返回代码，如果正常则转入解析列表
						String loginStatus = jsonObject.getString("statuscode");
						nRetCode           = CommonFunc.getIntValue(loginStatus);
						if(nRetCode==ConstantDef.SERVERCODE_ALL_OK)
						{
							int nCount    = parserTribeNearby_json(jsonObject);
							// A successful status with nothing stored, for example an empty
							// tribe_list, gives the "no data" text rather than the failure text.
							if(nCount<=0)
							{
								strMsg = getResources().getString(R.string.STRING_USER_GET_CONTENT_NODATA);
							}
							else
							{
								strMsg = getResources().getString(R.string.STRING_USER_GET_CONTENT_OK);
							}
						}
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}				
				
				//以消息形式刷新列表
				if(m_myHandler != null)
				{
					Message msg = new Message();
					msg.what = 4117;
					msg.obj  = strMsg;
					msg.arg1 = nRetCode;
					m_myHandler.sendMessage(msg);
				}
			}
				
		} 
		catch (Exception e) 
		{
		}
			
		return true;
	}
  	
    //监听消息
    public void RegistBroadcastListener()
    {
    	//注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("app.obdato.update_listview");
        registerReceiver(m_boradcastReceiver, filter);
    }
 
    
    /**
     * Opens MapItemView for the given item when it has a longitude; otherwise it shows the "no
     * location" toast. The latitude is passed without checking.
     */
    public void openLocationMap(TribeInfoItemBean tempItem)
    {
    	if(tempItem==null)
    		return;
    	
		try 
		{
			if(tempItem.m_tribeinfo_lon!=null && !tempItem.m_tribeinfo_lon.equals(""))
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
			   	bundle.putString("lon", tempItem.m_tribeinfo_lon);
			   	bundle.putString("lat", tempItem.m_tribeinfo_lat);
			   	bundle.putString("displayname", tempItem.m_tribeinfo_tribe_name);
			   	bundle.putString("displayintro", tempItem.m_tribeinfo_tel);
			   	intent.putExtras(bundle);
			    intent.setClass(NoticeZhengBaoGuangActivity.this, MapItemView.class);
	 		   	startActivity(intent);
			}		
			else
				DisplayToast(R.string.STRING_VIEW_MAP_NO_LOCATION);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
    }
	
    //openPopupMenu
	private void OpenPopupMenuTribeNearby()
	{
		try
		{
			// Cleared first so that the menu actions see null unless a row is actually chosen
			// below.
			m_currentTribeNearbyItem = null;
			
			//删除菜单	
			if(m_popMenu != null)
			{
				m_popMenu.dismiss();
				m_popMenu = null;
			}
			//打开菜单
			else 
			{
				if(m_curPosition>=0 && m_pushTribeNearbyList!=null)
				{
					TribeInfoItemBean tempItem = m_pushTribeNearbyList.get(m_curPosition);
					if(tempItem!=null)
					{
						m_currentTribeNearbyItem = tempItem;
						
						//显示标题
						String strTitle = tempItem.m_tribeinfo_tribe_name;
						// The phone number is appended when present, for example a name of "Shop"
						// and a phone of "123" give the title "Shop-123".
						if(!tempItem.m_tribeinfo_tel.equals(""))
							strTitle += "-" + tempItem.m_tribeinfo_tel;
						
						//显示菜单
						m_menuType      = MENU_TYPE_TRIBE_NEARBY;
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(strTitle);
						builder.setItems(R.array.pushtribe_popup_menu_tribe_nearby,new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int item) 
							{
								// The case numbers follow the order of the entries in
								// R.array.pushtribe_popup_menu_tribe_nearby, so the two must be
								// changed together.
								switch (item) 
								{
								case 0:
									OnClickShareWeibo();      //分享
									break;
								case 1:
									OnClickViewMap();         //查看地图
									break;
								case 2:
									OnClickSave();            //收藏
									break;
								case 3:
									OnClickSmsShare();        //短信分享
									break;
								default:
									break;
								}
								m_popMenu.dismiss();
								m_popMenu = null;
							}
			
						});
						m_popMenu = builder.create();
						// Cancelling with Back or a tap outside also resets m_popMenu, keeping the
						// open/closed test in OpenPopupMenuTribeNearby correct.
						m_popMenu.setOnCancelListener(new DialogInterface.OnCancelListener() 
						{
							@Override
							public void onCancel(DialogInterface dialog) 
							{
								m_popMenu.dismiss();
								m_popMenu = null;
							}
						});
						m_popMenu.show();
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void MakeCall(TribeInfoItemBean tempItem)
	{
		if(tempItem!=null)
		{
			// Set before the call starts, so that the Back key-up on return is consumed by
			// onKeyUp.
			m_isMakeCall = true;     //当前动作是打电话
			TuiTuiMainActivity.getInstance().makeCall(tempItem);
		}
	}
	
	
	//打电话
	private void OnClickMakeCall()
	{
		TribeInfoItemBean tempItem = m_currentTribeNearbyItem;
		if(tempItem!=null)
		    MakeCall(tempItem);
	}
	
	//查看地图
	private void OnClickViewMap()
	{
		try 
		{
			TribeInfoItemBean tempItem = m_currentTribeNearbyItem;
			if(tempItem!=null)
			{
				// The map opens only when the longitude is non-empty; the name and phone fill the
				// display extras.
				if(tempItem.m_tribeinfo_lon!=null && !tempItem.m_tribeinfo_lon.equals(""))
				{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
				   	bundle.putString("lon", tempItem.m_tribeinfo_lon);
				   	bundle.putString("lat", tempItem.m_tribeinfo_lat);
				   	bundle.putString("displayname", tempItem.m_tribeinfo_tribe_name);
				   	bundle.putString("displayintro", tempItem.m_tribeinfo_tel);
				   	intent.putExtras(bundle);
				    intent.setClass(NoticeZhengBaoGuangActivity.this, MapItemView.class);
		 		   	startActivity(intent);
				}		
				else
					DisplayToast(R.string.STRING_VIEW_MAP_NO_LOCATION);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	//分享
	private void OnClickShareWeibo()
	{
		TribeInfoItemBean tempItem = m_currentTribeNearbyItem;
		if(tempItem!=null)
		{
			// Marks a share in progress so that the Back key-up on return is consumed.
			m_isPopup = true;
			String strTemp = getResources().getString(R.string.STRING_SMS_CONTENT_SHARE_BAOGUANG);
	    	// The share template is filled with the name and intro and sent to a system chooser as
	    	// plain text.
	    	String strSend = String.format(strTemp, tempItem.m_tribeinfo_tribe_name, tempItem.m_tribeinfo_tribe_intro);
	    	
			Intent intent=new Intent(android.content.Intent.ACTION_SEND); 
			intent.setType("text/plain"); 
			intent.putExtra(Intent.EXTRA_SUBJECT, ""); 
			intent.putExtra(Intent.EXTRA_TEXT, strSend); 
			startActivity(Intent.createChooser(intent, "分享到")); 
		}
	}

	private void OnClickSmsShare()
	{
		TribeInfoItemBean tempItem = m_currentTribeNearbyItem;
		if(tempItem!=null)
		{
			m_isPopup = true;
			String strTemp = getResources().getString(R.string.STRING_SMS_CONTENT_SHARE_BAOGUANG);
	    	// The same template is filled with name, phone and intro, then handed to the main
	    	// activity's SMS helper with an empty recipient.
	    	String strSend = String.format(strTemp, tempItem.m_tribeinfo_tribe_name, tempItem.m_tribeinfo_tel, tempItem.m_tribeinfo_tribe_intro);
	    	TuiTuiMainActivity.getInstance().makeSendSms("", strSend);
		}
	}

	private void OnClickSave()
	{
		TribeInfoItemBean tempItem = m_currentTribeNearbyItem;
		if(tempItem!=null)
		{
			// Marks the item as a favourite with join type 2 and the current time, updating the
			// stored row when the id exists and creating one otherwise. The item object shown in
			// the list is modified too.
			long dateNow = CommonFunc.getDateTimeNow();
			TribeInfoItemBean temOldItem = TuiTuiMainActivity.m_noticeDatabase.tribeinfo_getByTribeinfoID(tempItem.m_tribeinfo_tribe_id);
			if(temOldItem!=null)
			{
				tempItem.m_update = dateNow;
				tempItem.m_tribeinfo_jointype = 2;     //收藏类型
				TuiTuiMainActivity.m_noticeDatabase.tribeinfo_update(tempItem.m_tribeinfo_tribe_id, tempItem);
			}
			else
			{
				tempItem.m_update = dateNow;
				tempItem.m_tribeinfo_jointype = 2;     //收藏类型
				TuiTuiMainActivity.m_noticeDatabase.tribeinfo_create(tempItem);
			}	

			DisplayToast(R.string.STRING_TIPS_FAVORITE_OK);
		}
	}
	
	//翻页到首页
	private void OnClickTribeNearbyPageFirst()
	{
		// Moves to the first page, shows it, and scrolls to the top. A fetch follows when the page
		// is empty or the nearby bit is not yet set in m_nAutoGetContentType.
		m_dataSourceTribeNearby.headPage();
		m_pushTribeNearbyList  = m_dataSourceTribeNearby.getCurrentList();
		m_listTribeNearbyAdapter.initList(m_pushTribeNearbyList);
		m_listTribeNearbyAdapter.notifyDataSetChanged();
		m_listView.setSelection(0);  //首行
		
		if(m_pushTribeNearbyList.size()<=0)
			GetTribeNearbyFromServer();
		else
		{
			// Example: with m_nAutoGetContentType at 0, 0 & 2 = 0, which differs from 2, so a
			// fetch starts even if cached rows exist.
			int type = m_nAutoGetContentType & m_nShowContentType;
			if(type != m_nShowContentType)
				GetTribeNearbyFromServer();
		}		
		ShowTribeNearbyPageInfo();
	}
	
	//下一页
	private void OnClickTribeNearbyPageNext()
	{
		// With no next page, only the page info is redrawn; the previous-page method behaves the
		// same way.
		if(m_dataSourceTribeNearby.hasNextPage())
		{
			m_dataSourceTribeNearby.nextPage();
			m_pushTribeNearbyList  = m_dataSourceTribeNearby.getCurrentList();
			m_listTribeNearbyAdapter.initList(m_pushTribeNearbyList);
			m_listTribeNearbyAdapter.notifyDataSetChanged();
		    m_listView.setSelection(0);
		}
		ShowTribeNearbyPageInfo();
	}
 
	//上一页
	private void OnClickTribeNearbyPagePrev()
	{
		if(m_dataSourceTribeNearby.hasPrevPage())
		{
			m_dataSourceTribeNearby.prevPage();
			m_pushTribeNearbyList  = m_dataSourceTribeNearby.getCurrentList();
			m_listTribeNearbyAdapter.initList(m_pushTribeNearbyList);
			m_listTribeNearbyAdapter.notifyDataSetChanged();
			m_listView.setSelection(0);
		}
		ShowTribeNearbyPageInfo();
	}
	
	//小小的刷新一下，不改变当前页
	private void OnClickTribeNearbyPageRefresh()
	{
		// Re-reads the current page without moving, so new rows appear in place; the broadcast
		// receiver uses this.
		m_pushTribeNearbyList  = m_dataSourceTribeNearby.getCurrentList();
		m_listTribeNearbyAdapter.initList(m_pushTribeNearbyList);
		m_listTribeNearbyAdapter.notifyDataSetChanged();
		ShowTribeNearbyPageInfo(); 
	}
 	
    //显示翻页信息
    private void ShowTribeNearbyPageInfo()
 	{
    	try
    	{
    		String strTitle = getResources().getString(R.string.STRING_TIPS_PAGE_TITLE_INFO);
    		// With several pages the header shows the position, for example page 2 of 5 appends
    		// "(2/5)"; with one page the footer bar is hidden.
    		if(m_dataSourceTribeNearby.hasMultiPage())
    		{
    			int nCur = m_dataSourceTribeNearby.getCurrentPage(); 
    			int nTotal = m_dataSourceTribeNearby.getPageNum();
    			strTitle = strTitle + "(" + nCur + "/" + nTotal + ")";
    		}
    		m_headerTextView.setText(strTitle);
    		
    		if(!m_dataSourceTribeNearby.hasMultiPage())
    		{
    			m_footerViewPageBar.setVisibility(View.GONE);
    		}
    		else
    		{
    			m_footerViewPageBar.setVisibility(View.VISIBLE);
    			// Next and Prev hide at the last and first pages; the First button stays visible
    			// whenever the footer is shown.
    			if(m_dataSourceTribeNearby.hasNextPage())
    				m_btnPageNext.setVisibility(View.VISIBLE);
    			else
    				m_btnPageNext.setVisibility(View.GONE);
    			if(m_dataSourceTribeNearby.hasPrevPage())
    				m_btnPagePrev.setVisibility(View.VISIBLE);
    			else
    				m_btnPagePrev.setVisibility(View.GONE);
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
 	}
    
    //自动取得内容
	private void GetTribeNearbyFromServer()
	{
		try
		{
			if(m_headerProgressView != null)
			{
				// A visible spinner means a fetch is still in progress, so a second request is
				// refused with a toast instead of being queued.
				if(m_headerProgressView.getVisibility()==View.VISIBLE)
				{
					String strTips = getResources().getString(R.string.STRING_USER_GETTING_CONTENT_TRYAGAIN);
					DisplayToast(strTips);
					return;
				}
				m_headerProgressView.setVisibility(View.VISIBLE);
			}

			//拼接请求地址
			String postUrl =  ConstantDef.SERVICE_TUITUI_GET_HUODONGSEARCH_URL;
			
			//活动类型
			postUrl += "&amp;tribetype="+30;
			
			//用户id
			postUrl += "&amp;myid="+URLEncoder.encode(TuiTuiMainActivity.m_userPreference.m_userid);
			
			// An admincode of 0 or less sends the user's current coordinates; otherwise the chosen
			// region's stored lon and lat are sent along with its code.
			if(m_idx_admincode<=0)
			{
				postUrl += "&amp;lon="+URLEncoder.encode(TuiTuiMainActivity.m_userPreference.m_cur_longitude);
			    postUrl += "&amp;lat="+URLEncoder.encode(TuiTuiMainActivity.m_userPreference.m_cur_latitude);
			    postUrl += "&amp;admincode="+m_idx_admincode;
			}
			else
			{
				postUrl += "&amp;lon="+URLEncoder.encode(m_lon);
			    postUrl += "&amp;lat="+URLEncoder.encode(m_lat);
			    postUrl += "&amp;admincode="+m_idx_admincode;
			}

			//提交请求
			HttpRequest reqInit = new HttpRequest(postUrl, "GET", null, null);
			// The "GETTRIBENEARBY" tag and type 4 are the two values responseReceived checks to
			// recognise the reply.
			RequestJob job      = new RequestJob(reqInit, this, "GETTRIBENEARBY", 4);
			RequestManager.getInstance(TuiTuiMainActivity.m_userPreference).addCommonRequest(job);	
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	//点击发布按钮
    View.OnClickListener m_btnNewCreateClick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
			try 
			{
				Intent intent = new Intent();
				intent.setClass(NoticeZhengBaoGuangActivity.this,NewZhengBaoGuangActivity.class);
				startActivity(intent);            //转入报广告界面
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
        }
    };  
    
	//点击刷新按钮
    View.OnClickListener m_btnReloadClick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	// Refresh uses the same in-flight guard, so repeated taps during a fetch only show the
        	// "try again" toast.
        	GetTribeNearbyFromServer();
        }
    };
	
	
	//Event:第一页
    private View.OnClickListener m_clickPageFirstListener = new View.OnClickListener() 
    {		
		@Override
		public void onClick(View view) 
		{
        	if(m_nShowContentType==CONTENT_TYPE_TRIBE_NEARBY)
        	{
        		OnClickTribeNearbyPageFirst();
			}
		}
	};
	
	//Event:上一页
    private View.OnClickListener m_clickPagePrevListener = new View.OnClickListener() 
    {		
		@Override
		public void onClick(View view) 
		{
        	if(m_nShowContentType==CONTENT_TYPE_TRIBE_NEARBY)
        	{
        		OnClickTribeNearbyPagePrev();
			}
		}
	};
	
	//Event:下一页
    private View.OnClickListener m_clickPageNextListener = new View.OnClickListener() 
    {		
		@Override
		public void onClick(View view) 
		{
        	if(m_nShowContentType==CONTENT_TYPE_TRIBE_NEARBY)
        	{
        		OnClickTribeNearbyPageNext();
			}
		}
	};
	

	
    //////////////////////////////////////////////////////////////////////////////////////////////
    //显示地区选择
    private AdapterView.OnItemSelectedListener m_shengSelectListener = new AdapterView.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView parent, View v, int position,long id)
		{
			if(m_bSpinerInit==true)
				return;
			
			// A province change reloads its districts, then the counties of the first district, so
			// all three spinners stay consistent. The position is read from the spinner rather
			// than the callback argument.
			int pos = m_sp_sheng.getSelectedItemPosition();
			AddressItemBean tempItem = m_provinceList.get(pos);
			if(tempItem!=null)
			{
				m_diList           	 	= DiquDataDef.loadDi(tempItem.nAdmincode);
				m_di         			= DiquDataDef.getNameArray(m_diList);	
				
				m_adapter_di 			= new ArrayAdapter<String>(m_pThis,android.R.layout.simple_spinner_item, m_di);
				m_sp_di.setAdapter(m_adapter_di);	
				
				// The first district is used because the new district adapter starts at position
				// 0.
				AddressItemBean tempItem1 = m_diList.get(0);
				if(tempItem1!=null)
				{
					m_xianList 		 		= DiquDataDef.loadXian(tempItem1.nAdmincode);
					m_xian   	 			= DiquDataDef.getNameArray(m_xianList);	
		
					m_adapter_xian 			= new ArrayAdapter<String>(m_pThis,android.R.layout.simple_spinner_item, m_xian);
					m_sp_xian.setAdapter(m_adapter_xian);	
				}
			}
		}
		
		public void onNothingSelected(AdapterView arg0)
		{
			
		}
	};
	
    //显示地区选择
    private AdapterView.OnItemSelectedListener m_diSelectListener = new AdapterView.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView parent, View v, int position,long id)
		{
			if(m_bSpinerInit==true)
				return;
			
			// A district change reloads only its counties and leaves the province unchanged.
			int pos = m_sp_di.getSelectedItemPosition();
			AddressItemBean tempItem = m_diList.get(pos);
			if(tempItem!=null)
			{
				m_xianList 		 		= DiquDataDef.loadXian(tempItem.nAdmincode);
				m_xian   	 			= DiquDataDef.getNameArray(m_xianList);	
	
				m_adapter_xian 			= new ArrayAdapter<String>(m_pThis,android.R.layout.simple_spinner_item, m_xian);
				m_sp_xian.setAdapter(m_adapter_xian);	
			}
		}
		
		public void onNothingSelected(AdapterView arg0)
		{
			
		}
	};
	
    //显示地区选择
    private AdapterView.OnItemSelectedListener m_xianSelectListener = new AdapterView.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView parent, View v, int position,long id)
		{
			// The first county callback ends the setup phase; from then on, selections in the
			// province and district spinners rebuild the lists below them.
			if(m_bSpinerInit==true)
			{
				m_bSpinerInit = false;
				return;
			}
			
			int pos = m_sp_xian.getSelectedItemPosition();
			AddressItemBean tempItem = m_xianList.get(pos);
		}
		
		public void onNothingSelected(AdapterView arg0)
		{
			
		}
	};
	
	
	
	//选择地区
	private View.OnClickListener m_btnSelectDiquClick = new View.OnClickListener()
    {
       @Override
       public void onClick(View v) 
       {
     		 final Dialog mDiquDialog  	     	             	 = new Dialog(m_pThis);
        	 final LinearLayout mDiquDialogView   	   			 = (LinearLayout) getLayoutInflater().inflate(R.layout.diqu_dialog,null);
        	 
        	 // The flag is set before the adapters are created. loadData rebuilds m_di and m_xian
        	 // from the saved indices, so the dialog opens on the last chosen region.
        	 m_bSpinerInit = true;
        	 loadData();
        	 //创建ArrayAdapter
            m_adapter_sheng = new ArrayAdapter<String>(m_pThis,
                    android.R.layout.simple_spinner_item,m_province);
 			m_adapter_sheng.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

 			m_sp_sheng = (Spinner)mDiquDialogView.findViewById(R.id.spin_sheng);  

 			m_sp_sheng.setAdapter(m_adapter_sheng);	
 			m_sp_sheng.setOnItemSelectedListener(m_shengSelectListener);

   		    // The saved positions are restored for each spinner; the district and county arrays
   		    // must already match these indices, which loadData ensures.
   		    m_sp_sheng.setSelection(m_idx_sheng);	
   		    
            //创建ArrayAdapter
            m_adapter_di = new ArrayAdapter<String>(m_pThis,
                    android.R.layout.simple_spinner_item,m_di);
            m_adapter_di.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

 			m_sp_di = (Spinner)mDiquDialogView.findViewById(R.id.spin_di);  
 			m_sp_di.setAdapter(m_adapter_di);	
 			m_sp_di.setOnItemSelectedListener(m_diSelectListener);
   		    m_sp_di.setSelection(m_idx_di);	

            //创建ArrayAdapter
            m_adapter_xian = new ArrayAdapter<String>(m_pThis,
                    android.R.layout.simple_spinner_item,m_xian);
            m_adapter_xian.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

 			m_sp_xian = (Spinner)mDiquDialogView.findViewById(R.id.spin_xian);  
 			m_sp_xian.setAdapter(m_adapter_xian);	
 			m_sp_xian.setOnItemSelectedListener(m_xianSelectListener);
   		    m_sp_xian.setSelection(m_idx_xian);	

            //当前位置
        	Button  btnCurrentLocation  = (Button)mDiquDialogView.findViewById(R.id.btnCurrentLocation);   
            
            btnCurrentLocation.setOnClickListener(new View.OnClickListener()
            {
               @Override
               public void onClick(View v) 
               {
            	   // A longitude that parses to 0 is treated as "no current location", so the
            	   // dialog closes and the main activity's location settings open instead.
            	   if(CommonFunc.getDoubleValue(TuiTuiMainActivity.m_userPreference.m_cur_longitude)==0)
            	   {
            		   mDiquDialog.cancel();
            		   TuiTuiMainActivity.getInstance().openLocationConfig(m_pThis);
            	   }
            	   else
            	   {
		      		    String strTitle = getResources().getString(R.string.STRING_EVENT_MY_CURRENT_LOCATION);
				        m_textTitle.setText(strTitle);
		      		    // An admincode of 0 switches the next fetch to the user's current
		      		    // coordinates.
		      		    m_idx_admincode = 0;
		      		    
		      			//提交到服务器
		      		    mDiquDialog.cancel();  
		      		    GetTribeNearbyFromServer();
            	   }
               }
            }); 
            
        	Button  btnCancelDialog  = (Button)mDiquDialogView.findViewById(R.id.CancelDialog);   
            btnCancelDialog.setOnClickListener(new View.OnClickListener()
            {
               @Override
               public void onClick(View v) 
               {
       		      mDiquDialog.cancel();     	   		     
               }
            }); 

            Button  btnOkDialog  = (Button)mDiquDialogView.findViewById(R.id.OkDialog);   
            btnOkDialog.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) 
                {
            	    // The positions are saved to the static fields, so the next dialog and
            	    // recreated activities start from this choice.
            	    int idx_sheng   = m_sp_sheng.getSelectedItemPosition();
            	    int idx_di      = m_sp_di.getSelectedItemPosition();
            	    int idx_xian    = m_sp_xian.getSelectedItemPosition();
            		 
            		m_idx_sheng    = idx_sheng;
            		m_idx_di       = idx_di;
            		m_idx_xian     = idx_xian;
            		
            		//获取 县份/县级市
            		int pos = m_sp_xian.getSelectedItemPosition();
	        		AddressItemBean tempItem = m_xianList.get(pos);
	        		if(tempItem==null)
	        		{
	        			mDiquDialog.cancel();
	        			return;
	        		}
	        		
	        		//获取省份
            		AddressItemBean tempItemSheng = m_provinceList.get(m_idx_sheng);
            		if(tempItemSheng==null)
	        		{
	        			mDiquDialog.cancel();
	        			return;
	        		}
            		    
            		// The title joins the province and county names, for example
            		// "ProvinceName-CountyName". The county's lon, lat and admincode drive the
            		// fetch that follows.
            		String strTitle = tempItemSheng.strName + "-" + tempItem.strName;
		      		m_textTitle.setText(strTitle);
		      		m_lon           = tempItem.strLon;
		      		m_lat           = tempItem.strLat;
		      		m_idx_admincode = tempItem.nAdmincode;

	      			//提交到服务器
		      		mDiquDialog.cancel();   
		      		GetTribeNearbyFromServer();
                }
            }); 
            
        	 // The no-title feature is requested before setContentView, as the Dialog requires.
        	 mDiquDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);             
        	 mDiquDialog.setContentView(mDiquDialogView);
        	 mDiquDialog.show();			 
       }
   };
   
   /**
    * Needs m_provinceList, loaded in onCreate, and in-range saved indices. On an exception the
    * trace is printed and any arrays already rebuilt before it keep their new values.
    */
   public void loadData()
	{
   		try
   		{
			AddressItemBean tempItem = m_provinceList.get(m_idx_sheng);
			if(tempItem!=null)
			{
				m_diList           	 	= DiquDataDef.loadDi(tempItem.nAdmincode);
				m_di         			= DiquDataDef.getNameArray(m_diList);	
				
				AddressItemBean tempItem1 = m_diList.get(m_idx_di);
				if(tempItem1!=null)
				{
					m_xianList 		 		= DiquDataDef.loadXian(tempItem1.nAdmincode);
					m_xian   	 			= DiquDataDef.getNameArray(m_xianList);	
				}
			}
   		}
   		catch(Exception ex)
   		{
   			ex.printStackTrace();
   		}
	}
}
