/*
 * Lets the user fill in a form for a new ZhengZanMei entry (category, title, address, map
 * location, start time and body text) and submits it to the server. The state lives in one
 * TribeInfoItemBean, m_tribeInfo. The spinner, the date dialog, the map result and the broadcast
 * receiver each write parts of it, and the post button validates it. postCreateEvent then turns
 * the bean into a form-encoded POST queued through RequestManager. The server reply arrives in
 * responseReceived, which stores the entry in the local database and passes the outcome to
 * m_myHandler, which shows a toast and closes the page on success.
 */
package app.obdato;

import java.util.Calendar;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.handclient.common.CommonFunc;
import com.handclient.common.ConstantDef;
import com.handclient.common.URLEncoder;
import com.handclient.network.HttpConnector;
import com.handclient.network.HttpRequest;
import com.handclient.network.RequestJob;
import com.handclient.network.RequestManager;
import com.handclient.network.ResponseProcessor;
import com.ptashek.widgets.datetimepicker.DateTimePicker;

import ece.xml.KXMLparser;
import ece.xml.XML;

public class NewZhengZanMeiActivity extends Activity implements ResponseProcessor {
	private Button m_btnBack;
	
	private Button m_btnPost;
	
	private Button m_btnSetStartTime;
	
	private Button m_btnSetLocation;
	
	private TextView m_numberInput;
	
	private EditText m_textBody;

	private Bundle m_preBundle = null;
	
	/**
	 * Holds everything collected on this page until submission; it is replaced by a fresh bean
	 * after a successful create, so later edits start clean.
	 */
	private TribeInfoItemBean m_tribeInfo = null;
	/**
	 * Non-null only while a create request is in flight; postCreateEvent uses it as a guard
	 * against sending twice, and the back key and m_myHandler both dismiss it and set it back to
	 * null.
	 */
	private ProgressDialog m_proDialog = null;
	
	private boolean m_isSend = false;
	
	//是否处于弹出状态（键盘或对话框）
	public boolean m_isPopup = false;
	//分类选择界面对象
	DialogFenLeiZhaoPinSelect m_fenleiSelectDialog = null;
	
	/**
	 * Shared by the title, address and body fields so that touching any of them marks the page as
	 * popped up; returning false lets the field still receive the touch and show the keyboard.
	 */
	View.OnTouchListener m_textTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			m_isPopup = true;
			return false;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_zheng_zanmei);
		m_isPopup = false;
		//注册接收方法
		RegistBroadcastListener();
		//点击文本框时标记为弹出状态
		EditText editTitle = ((EditText)findViewById(R.id.titleContent));
		editTitle.setOnTouchListener(m_textTouchListener);	
		EditText editAdd = ((EditText)findViewById(R.id.addressContent));
		editAdd.setOnTouchListener(m_textTouchListener);	
		//已输入字数的显示
		m_numberInput = (TextView)findViewById(R.id.textview_num_typed);
		//输入的文本框
		m_textBody = (EditText)findViewById(R.id.textBody);
		//设置显示的文本字数
		String strResTemp = getResources().getString(R.string.STRING_TIPS_INPUT_LIMIT);
		// The counter starts at zero because the body is empty when the page opens;
		// TextChanedLintener formats the same resource string on every change.
		String strTemp = String.format(strResTemp, 0);
		m_numberInput.setText(strTemp);
		//设置字数改变的监听器
		m_textBody.addTextChangedListener(new TextChanedLintener());
		//设置内容编辑框的点击事件监听
		m_textBody.setOnTouchListener(m_textTouchListener);
	    // Caps the body at 300 characters, so the live counter can never show more than 300.
	    InputFilter[] filters={new InputFilter.LengthFilter(300)};       
	    //设置文本输入的最大长度
	    m_textBody.setFilters(filters);
		//政能量类目项保存Bean
		m_tribeInfo = new TribeInfoItemBean();
		// Every new bean gets join type 2; the same value is set again when the bean is reset
		// after a successful create.
		m_tribeInfo.m_tribeinfo_jointype = 2;
		//返回按钮
		m_btnBack = (Button)findViewById(R.id.bt_group_left);
		//提交按钮
		m_btnPost = (Button)findViewById(R.id.bt_group_right);
		//设置开始时间按钮
		m_btnSetStartTime = (Button)findViewById(R.id.btnSetStartTime);
		//设置政能量目的地按钮
		m_btnSetLocation =  (Button)findViewById(R.id.btnSetLocation);
		//返回事件
		m_btnBack.setOnClickListener(m_btnBackClick);
		//提交事件
		m_btnPost.setOnClickListener(m_btnPostClick);
		//时间设置的点击事件
		m_btnSetStartTime.setOnClickListener(m_btnSetStartTimeClick);
		//位置选择的点击事件
		m_btnSetLocation.setOnClickListener(m_btnSetLocationClick);
		//下拉框的初始化
		Spinner spCate = (Spinner) findViewById(R.id.cateContent);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
	        this, R.array.zheng_zanmei_cate_entries, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCate.setAdapter(adapter);
		// The spinner position indexes two parallel resource arrays: the value array gives the
		// numeric category and the entries array gives the display name.
		spCate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				try{
					String[] tempNameArray = getResources().getStringArray(R.array.zheng_zanmei_cate_entries);
					String[] tempArray = getResources().getStringArray(R.array.zheng_zanmei_cate_value);
					//保存到全局
					if (tempArray != null && arg2 >= 0){
						// For example, picking position 1 parses value entry 1 as an int into
						// m_tribeinfo_cate and keeps entry 1 of the names for building the title;
						// an index missing from either array throws and is only logged by the
						// catch.
						m_tribeInfo.m_tribeinfo_cate = CommonFunc.getIntValue(tempArray[arg2]);
						//将名称带回去
						m_tribeInfo.m_tribeinfo_temp = tempNameArray[arg2];
					}
				} catch (Exception ex){
					ex.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}

		});
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with RegistBroadcastListener in onCreate, so the receiver is only registered while
		// the activity exists.
		super.onDestroy();
		//消除接收方法
		unregisterReceiver(m_boradcastReceiver);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {			
		// Swallowing the back key on press leaves all back handling to onKeyUp.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}

	/* 返回键处理：先关闭进度框或弹出状态，否则关闭页面
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		boolean handle = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back is handled in three steps: first it dismisses the progress dialog, then it
			// clears the popped-up flag, and only after that does it close the page.
			if (m_proDialog != null){
				m_proDialog.dismiss();
				m_proDialog = null;
				m_isPopup = false;
				handle = true;
			} else if (m_isPopup == true){
				m_isPopup = false;
				handle = true;
			} else {
				finish();
				handle = true;
			}
		}else{
			handle =  super.onKeyUp(keyCode, msg);
		}
		return handle;
	}
	
	/**
	 * 显示Toast提示
	 * @param str 字符
	 */
	public void DisplayToast(String str){
		Toast.makeText(NewZhengZanMeiActivity.this, 
			str, 
			Toast.LENGTH_SHORT).show();
	}	

	/**
	 * 处理网络响应的消息
	 */
	public Handler m_myHandler = new Handler() {	    	
        public void handleMessage(Message msg) {
        	try {
        		switch (msg.what){
        		// Message 4121 is posted only by responseReceived after a create request; arg1
        		// holds the server status code and obj the message text.
        		case 4121:
        			if (m_proDialog != null){
        				m_proDialog.dismiss();
                		m_proDialog = null;
                		m_isPopup = false;
        			}
        			// On success the fixed success string is shown instead of obj and the page
        			// finishes; any other code shows the server's or the default failure text.
        			if (msg.arg1 == ConstantDef.SERVERCODE_ALL_OK){
        				String temp = getResources().getString(R.string.STRING_USER_EVENTCREATE_OK);
        					DisplayToast(temp);
        					//关闭该页面
        					finish();
        			} else {
        					if (msg.obj != null){
        						String strMsg = (String)msg.obj;
        						DisplayToast(strMsg);
        					}
        			}
	        		break;
	        	default:
	        		break;
        		}
	            super.handleMessage(msg);
            } catch (Exception e){
            	e.printStackTrace();
            }
        }
	};
	
	//返回功能按钮事件
	private Button.OnClickListener m_btnBackClick = new Button.OnClickListener() {
	    	public void onClick(View v) {
	    		finish();
	    	}
	};
	
	//post按钮事件
	private Button.OnClickListener m_btnPostClick = new Button.OnClickListener() {
    	// Hides the keyboard, then checks each required field and joins every failure message into
    	// one string, so a single toast lists all problems at once.
    	public void onClick(View v) {
    		try{
	    		//隐藏键盘
	    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
	            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	            
    			String strError = "";
    			String tempError;
    			//正能量赞美创建的类型为31
    			m_tribeInfo.m_tribeinfo_type = 31;
    			//检查标题内容
    			TextView tempText = (TextView) findViewById(R.id.titleContent);
    			String strTempInfo = tempText.getText().toString().trim();
    			if (strTempInfo.equals("")){
    				tempError = getResources().getString(R.string.STRING_EVENT_ERROR_NO_ZANMEI_TITLE);
    				strError += tempError;
    			} 
    			// The title is prefixed with the selected category name, e.g. category "A" and
    			// title "B" give "A-B"; this runs even when the title is empty, because the error
    			// is only reported after all checks.
    			m_tribeInfo.m_tribeinfo_tribe_name = m_tribeInfo.m_tribeinfo_temp + "-" + strTempInfo;
    			//检查政能量的种类
    			if (m_tribeInfo.m_tribeinfo_cate <=0 ){
    				tempError = getResources().getString(R.string.STRING_EVENT_ERROR_NO_ZANMEI_LEIBIE);
    				strError += tempError;
    			} 
    			//检查政能量的目的地
    			tempText = (TextView) findViewById(R.id.addressContent);
    			strTempInfo = tempText.getText().toString().trim();
    			m_tribeInfo.m_tribeinfo_address = strTempInfo;
    			// Only the longitude is tested: a location counts as set when it parses to a
    			// nonzero double, which the map result or the location broadcast provide.
    			if (CommonFunc.getDoubleValue(m_tribeInfo.m_tribeinfo_lon) == 0 ){
    				tempError = getResources().getString(R.string.STRING_EVENT_ERROR_NO_LOCATION);
    				strError += tempError;
    			} 
    			//检查赞美的内容
    			tempText = (TextView) findViewById(R.id.textBody);
    			strTempInfo = tempText.getText().toString().trim();
    			if (strTempInfo.equals("")){
    				tempError = getResources().getString(R.string.STRING_EVENT_ERROR_NO_ZANMEI_INTRO);
    				strError += tempError;
    			} 
    			m_tribeInfo.m_tribeinfo_tribe_intro = strTempInfo;
    			//有错误则提示
    			if (strError.length() > 0){
    				// The request is sent only when no check added an error.
    				DisplayToast(strError);
    			} else {
    				//提交发布政能量网络请求
    				postCreateEvent();
    			}
	        } catch (Exception ex){
	        		ex.printStackTrace();
	        }
    	}
    };
    
    /**
	 * 设置政能量类目事件
	 */
	private Button.OnClickListener m_btnSetCateClick = new Button.OnClickListener() {
        public void onClick(View v) {
        		//新建分类选择对话框对象
        		m_fenleiSelectDialog = new DialogFenLeiZhaoPinSelect();
        		//打开分类选择对话框
        		m_fenleiSelectDialog.openDiquDialog(NewZhengZanMeiActivity.this, 
        			ConstantDef.FENLEI_SELECT_TYPE_ZHAOPIN, 
        			mFenLeiSelectListener);
        }
    };
    
    /*
	 * 分类招聘选择对话框监听
	 */
	private DialogFenLeiZhaoPinSelect.OnFenLeiZhaoPinSelectListener mFenLeiSelectListener
    		= new DialogFenLeiZhaoPinSelect.OnFenLeiZhaoPinSelectListener() {
    	
		public void OnDiquSelectOk(int from, String admincode, int diquid, String lon, String lat, 
    		String sheng, String di, String xian){
		}
    };
	
	 /**
	 * 设置时间事件
	 */
	private Button.OnClickListener m_btnSetStartTimeClick = new Button.OnClickListener() {
        public void onClick(View v) {
        		showDateTimeDialog(1);
        }
    };
    
    /**
	 * 设置时间事件
	 */
	private Button.OnClickListener m_btnSetEndTimeClick = new Button.OnClickListener() {
        public void onClick(View v) {
        		showDateTimeDialog(2);
        }
    };
    
    /**
   	 * 设置地址事件
   	 */
   	private Button.OnClickListener m_btnSetLocationClick = new Button.OnClickListener() {
           public void onClick(View v) {
           		try{
           			// Request code 6 is the one onActivityResult waits for to read the chosen
           			// point from the map screen.
           			Intent intent = new Intent();
           			intent.putExtra("from", "userinfo_dianhua_location");
           			intent.setClass(NewZhengZanMeiActivity.this, app.obdato.MapItemizedOverlay.class);
           			startActivityForResult(intent, 6);
           		} catch (Exception ex){
           			ex.printStackTrace();
           		}
           }
       };
    
    /**
	 * 自定义的对字符的最大数量进行监听
	 */
	class TextChanedLintener implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			//获取字符数量
			int iLen =  m_textBody.getText().length();
			//显示出来
			String strResTemp = getResources().getString(R.string.STRING_TIPS_INPUT_LIMIT);
			String strTemp = String.format(strResTemp, iLen);
			m_numberInput.setText(strTemp);
		}
		
	}
	
	/**
	 * 接收显示类
	 */
	private BroadcastReceiver m_boradcastReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent){
	    		try{
		    		String action = intent.getAction();
		    		// Phone state broadcasts are ignored; only the event location action updates
		    		// the bean.
		    		if (!"app.obdato.phone_statechange".equals(action)){
					if ("app.obdato.update_eventlocation".equals(action)){
						//获取其他参数展示出来
						String lon = intent.getStringExtra("lon");
						String lat = intent.getStringExtra("lat");
						// A missing admincode extra defaults to 0 and is stored as the text "0".
						int admincode = intent.getIntExtra("admincode", 0);
						
						m_tribeInfo.m_tribeinfo_admincode = String.valueOf(admincode);
						m_tribeInfo.m_tribeinfo_lon = lon;
						m_tribeInfo.m_tribeinfo_lat = lat;
			    			
						// Shows the raw coordinates as "lon,lat" in the location label, matching
						// the map result display in onActivityResult.
						String strTemp = lon + "," + lat;
			    			((TextView) findViewById(R.id.locationContent)).setText(strTemp);
			    		}
		    		}
	    		} catch (Exception ex){
	    			ex.printStackTrace();
	    		}
	    }
	};
	
	/**
	 * 初始化广播接收
	 */
    public void RegistBroadcastListener(){
    	//新建接收过滤对象
		IntentFilter filter = new IntentFilter();
		//注册接收
		registerReceiver(m_boradcastReceiver, filter);
	}
    
    /**
     * 点击时间设置按钮之后
     * @param timetype 时间类型，1为开始时间
     */
    private void showDateTimeDialog(final int timetype) {
		// Create the dialog
		final Dialog mDateTimeDialog = new Dialog(NewZhengZanMeiActivity.this);
		// Inflate the root layout
		final RelativeLayout mDateTimeDialogView = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.date_time_dialog, null);
		// Grab widget instance
		final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView.findViewById(R.id.DateTimePicker);
		
		// Prepare ok button
		Button mSetDateTime = (Button) mDateTimeDialogView.findViewById(R.id.SetDateTime);
		mSetDateTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clear focus to prevent GUI bug concerning improper restore
				// after rotate
				mDateTimePicker.clearFocus();
				//政能量开始时间
				if (timetype == 1){
					// Calendar.MONTH is zero-based, so 1 is added; January gives 0 and is shown as
					// "1".
					String strTemp = mDateTimePicker.get(Calendar.YEAR) + "/" + (mDateTimePicker.get(Calendar.MONTH) + 1) + "/"
							 + mDateTimePicker.get(Calendar.DAY_OF_MONTH) + " ";
					if (mDateTimePicker.is24HourView()) {
						strTemp += mDateTimePicker.get(Calendar.HOUR_OF_DAY) + ":" + mDateTimePicker.get(Calendar.MINUTE);
					} else {
						strTemp += mDateTimePicker.get(Calendar.HOUR) + ":" + mDateTimePicker.get(Calendar.MINUTE) + " "
								+ ((mDateTimePicker.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM");
					}
					// The bean keeps the picker's epoch milliseconds, not the display string;
					// postCreateEvent converts it to a UTC string when sending.
					m_tribeInfo.m_tribeinfo_timestart = mDateTimePicker.getDateTimeMillis();
					((TextView) findViewById(R.id.startContent)).setText(strTemp);
				}
				mDateTimeDialog.dismiss();
			}
		});
		
		// Cancel button
		Button mCancelDialog = (Button) mDateTimeDialogView.findViewById(R.id.CancelDialog);
		mCancelDialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancelling closes the dialog without touching the bean or the start label.
				mDateTimeDialog.cancel();
			}
		});
		// Reset button
		Button mResetDateTime = (Button) mDateTimeDialogView.findViewById(R.id.ResetDateTime);
		mResetDateTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Resets only the picker's fields; nothing is saved until the set button is
				// pressed.
				mDateTimePicker.reset();
			}
		});
		// 24-hour view is set before the dialog is shown, so the set button takes the HOUR_OF_DAY
		// branch.
		mDateTimePicker.setIs24HourView(true);
		// Finally show dialog
		mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDateTimeDialog.setContentView(mDateTimeDialogView);
		mDateTimeDialog.show();
	}

	/**
	 * 请求发布政能量
	 */
	private void postCreateEvent() {
		try{
    			// A non-null progress dialog means a request is already queued, so a second tap on
    			// post does nothing.
    			if (m_proDialog == null){
    				m_isPopup = true;
    				//增加发布任务提示
        			String tempTitle = getResources().getString(R.string.STRING_USER_EVENTCREATE);
        			String tempBody = getResources().getString(R.string.STRING_USER_EVENTCREATE_TIPS);
        			// The dialog is cancelable, and m_isPopup set just above lets the back key
        			// dismiss it before closing the page.
        			m_proDialog = ProgressDialog.show(this, tempTitle, tempBody, true, true);
        			
        			//指定URL
        			String postUrl = ConstantDef.SERVICE_TUITUI_EVENT_ZANMEI_CREATE_URL;
        			//开始和结束时间的UTC字符串
        			String strTimeStart = CommonFunc.getUtcTimeString(m_tribeInfo.m_tribeinfo_timestart);
        			String strTimeEnd = CommonFunc.getUtcTimeString(m_tribeInfo.m_tribeinfo_timeend);
        			// The body is a form-encoded string of key=value pairs joined by "&"; each
        			// bean field is URL-encoded except the session id and the numeric category.
        			String strPost = "myid=" + URLEncoder.encode(TuiTuiMainActivity.m_userPreference.m_userid);
        			//会话标识
        			strPost +=  "&sessionid=" + TuiTuiMainActivity.m_userPreference.m_password_taken;
        			//组建政能量名称
        			strPost += "&tribename=" + URLEncoder.encode(m_tribeInfo.m_tribeinfo_tribe_name);
        			//政能量的分类
        			strPost += "&tribecate=" + m_tribeInfo.m_tribeinfo_cate;
        			//政能量开始时间
        			strPost += "&timestart=" + URLEncoder.encode(strTimeStart);
        			//政能量结束时间
        			strPost += "&timeend=" + URLEncoder.encode(strTimeEnd);
        			//地址
        			strPost += "&tribeaddress=" + URLEncoder.encode(m_tribeInfo.m_tribeinfo_address);
        			//政能量的行政区划ID
        			strPost += "&admincode=" + URLEncoder.encode(m_tribeInfo.m_tribeinfo_admincode);
        			//地点ID
        			strPost += "&placeid=" + URLEncoder.encode(m_tribeInfo.m_tribeinfo_placeid);
        			//经度信息
        			strPost += "&lon=" + URLEncoder.encode(m_tribeInfo.m_tribeinfo_lon);
        			//纬度信息
        			strPost += "&lat=" + URLEncoder.encode(m_tribeInfo.m_tribeinfo_lat);
        			//组织者
        			strPost += "&zuzhizhe=" + URLEncoder.encode(m_tribeInfo.m_tribeinfo_zuzhizhe);
        			//组织者电话
        			strPost += "&phone=" + URLEncoder.encode(m_tribeInfo.m_tribeinfo_tel);
        			//嘉宾
        			strPost += "&jiabin=" + URLEncoder.encode(m_tribeInfo.m_tribeinfo_jiabin);
        			//其他信息
        			strPost += "&tribeother=" + URLEncoder.encode(m_tribeInfo.m_tribeinfo_other);
        			//政能量介绍
        			strPost += "&tribeintro=" + URLEncoder.encode(m_tribeInfo.m_tribeinfo_tribe_intro);
        			//初始化Request
        			HttpRequest reqInit = new HttpRequest(postUrl, "POST", strPost.getBytes(), null);
        			// The description "EVENTCREATE" and type 4 are exactly what responseReceived
        			// checks, so a reply to this job is routed to the create handling there.
        			RequestJob job = new RequestJob(reqInit, this, 
        			    		"EVENTCREATE", 4);
        			//加入队列中发送
        			RequestManager.getInstance(TuiTuiMainActivity.m_userPreference).addCommonRequest(job);
    			}
		} catch (Exception ex){
			// If building or queueing fails, the popped-up flag is cleared so back closes the
			// page; a dialog shown before the failure stays in m_proDialog.
			m_isPopup = false;
			ex.printStackTrace();
		}
	}
	
    
    /**
     *  (non-Javadoc)
     * @see com.handclient.network.ResponseProcessor#responseReceived(com.handclient.network.HttpConnector, java.lang.Object)
     */
    public boolean responseReceived(HttpConnector conn, Object response) {
    	// Returns false only when there is no connection or no current job; every other path
    	// returns true, including replies that are not type 4.
    	if (conn == null)
            return false;
        try {
            RequestJob job = conn.getCurrentJob();
            if (job == null)
                return false;
            
            if (job.type == 4){
            		String requestDesc = (String)response;
            		if (requestDesc != null){
            			//默认的失败提示
            			String strMsg = getResources().getString(R.string.STRING_TIPS_DEFAULT_EVENTCREATE_FAIL);
            			// The code stays 0 and the message stays the default failure text unless
            			// the XML says otherwise, so an empty response still reaches the handler
            			// as a failure.
            			int nRetCode = 0;
        				//接收响应返回的发布活动信息
        				if (requestDesc.compareTo("EVENTCREATE") == 0){
        					//响应数据
        					if (conn.getResponseData() != null && conn.getResponseData().length > 0){
        						//读入对象
                    			XML xml = KXMLparser.parser(conn.getResponseData());
                    			XML node = xml.find1stByName("loginstatus");
                    			// Success requires the loginstatus node text to be exactly "200",
                    			// which then becomes nRetCode; any other text falls into the
                    			// branch that reads the msg node.
                    			if (node != null && node.getText().compareTo("200") == 0){
                    				//响应数据的状态码
                    				nRetCode = CommonFunc.getIntValue(node.getText());
                    				// The new entry's numeric ID is read from the nickname node;
                    				// without that node the code is still 200 but nothing is saved
                    				// locally.
                    				node = xml.find1stByName("nickname");
                    				if (node != null){
                    					//获取政能量信息的ID
                    					String strTribeId = node.getText();
                    					//赋值给Bean
                    					m_tribeInfo.m_tribeinfo_tribe_id = CommonFunc.getIntValue(strTribeId);
                    					//获取现在的更新时间
                        				long dateTime = CommonFunc.getDateTimeNow();
                        				m_tribeInfo.m_create = dateTime;
                        				m_tribeInfo.m_update = dateTime;
                        				//本地创建政能量信息
                					TribeInfoItemBean storedItem = TuiTuiMainActivity.m_noticeDatabase.tribeinfo_getByTribeinfoID(m_tribeInfo.m_tribeinfo_tribe_id);
                					//如果旧信息存在，则更新政能量信息；否则，新增政能量信息
                					if (storedItem != null){
                						// Upsert by ID: an existing stored row with the same ID is
                						// updated and a missing one is created, so a repeated ID
                						// never adds a duplicate row.
                						TuiTuiMainActivity.m_noticeDatabase.tribeinfo_update(m_tribeInfo.m_tribeinfo_tribe_id, m_tribeInfo);
                					} else {
                						TuiTuiMainActivity.m_noticeDatabase.tribeinfo_create(m_tribeInfo);
                					}
                					//使用全局消息通知界面进行政能量展示
            					TuiTuiMainActivity.getInstance().sendcastForMsgUpdate(0, 2);
                				}
                    			} else {
                    				//失败信息
                    				node = xml.find1stByName("msg");
                        			if (node != null){
                        				strMsg = node.getText();
                        			}
                    			}
        					}
        					//如果正常响应，清空页面
        					if (nRetCode == ConstantDef.SERVERCODE_ALL_OK){
        						//清理初始变量
                				m_tribeInfo = new TribeInfoItemBean();
                				// Reset happens here, before the handler finishes the page, so the
                				// old bean is not kept once the server has accepted it.
                				m_tribeInfo.m_tribeinfo_jointype = 2;
        					}
        					//主线程处理
                			if (m_myHandler != null) {
        		            		//进行消息发送
                				Message message = new Message();
                				// The UI work runs through m_myHandler instead of here, because it
                				// dismisses the dialog, shows toasts and finishes the activity.
                				message.what = 4121;
                    				message.obj = strMsg;
                    				message.arg1 = nRetCode;
                    				m_myHandler.sendMessage(message);
        		            }
                		}
            		}
            		return true;
            } 
        } catch (Exception ex){
        	ex.printStackTrace();
        } 
        return true;
    }

    protected void onActivityResult(int requestCode, int resultCode,
    	      Intent data) {
        // A cancelled map screen leaves the stored location unchanged.
        if (resultCode == Activity.RESULT_CANCELED) {
        		return;
        }
	   
        try {
        	switch (requestCode) {
        	case 6:
            	//地图选点返回
            	if (data != null){
            		String strAdminName = data.getStringExtra("adminname");
            		String strLon = data.getStringExtra("lon");
            		String strLat = data.getStringExtra("lat");
            		//保存信息
            		m_tribeInfo.m_tribeinfo_admincode = String.valueOf(strAdminName);
            		m_tribeInfo.m_tribeinfo_lon = strLon;
            		m_tribeInfo.m_tribeinfo_lat = strLat;
            		//保存完成后便可以组织展示上来
        			String strTemp = strLon + "," + strLat;
            		((TextView) findViewById(R.id.locationContent)).setText(strTemp);
            		// With data present the break falls through to super.onActivityResult; with no
            		// data the return below skips it.
            		break;
            	}
            	return;
            default:
            	break;
        	}
        	// Reached for request codes other than 6 and for a code 6 result that carried data.
        	super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex){
        	ex.printStackTrace();
        }
        return;
    }
}
