/*
 * Runs a form screen that collects a title, a category from a spinner, an address, a map location,
 * a start time and a body of up to 300 characters, then sends them to the server as one
 * URL-encoded POST. Every input goes into the shared m_tribeInfo bean: the spinner, the map
 * result, the broadcast receiver and the date dialog fill it as the user acts, and the post button
 * reads the text fields, checks them and calls postCreateEvent. The request comes back through
 * responseReceived, which parses the XML reply, stores the item in the local database on success
 * and hands the result to m_myHandler. m_myHandler then closes the progress dialog and shows a
 * toast or closes the screen. m_isPopup and m_proDialog together decide what the back key does.
 */
package app.obdato;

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

import java.util.Calendar;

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

public class NewZhengBaoGuangActivity extends Activity  implements ResponseProcessor
{
	
	private Button	m_btnBack = null;
	private Button	m_btnPost = null;
	private Button  m_btnSetStartTime = null;
	private Button  m_btnSetLocation = null;
	private TextView        m_numberInput;
	private EditText        m_textBody;
	
	private Bundle          m_preBundle					= null;
	/**
	 * Holds the form state from onCreate until a successful post, when responseReceived swaps in a
	 * fresh bean so the next post does not reuse the old values.
	 */
	private TribeInfoItemBean            m_tribeInfo                = null;
	/**
	 * Non-null only while a create request is pending; postCreateEvent uses it to ignore repeat
	 * posts, and the back key and m_myHandler both dismiss it and set it to null.
	 */
	private ProgressDialog	m_proDialog					= null;
	private boolean			m_isSend					= false;
	
	/**
	 * Set when a text field is touched or a request starts, and cleared by the back key or the
	 * result handler; while it is set, back clears it instead of closing the screen.
	 */
	public boolean			m_isPopup					= false;
	
	DialogFenLeiZhaoPinSelect	     m_fenleiSelectDialog	= null;
	
	View.OnTouchListener		m_textTouchListener		= new View.OnTouchListener()
	{
		// Returns false so the touched EditText still gets its normal focus and cursor handling;
		// the listener only sets the flag.
		public boolean onTouch(View v, MotionEvent event)
		{
			m_isPopup = true;
			return false;
		}
	};
	
	
	/**
	 * Created during field setup on the main thread, so handleMessage runs the dialog and toast
	 * work on the UI thread, whichever thread responseReceived was called on.
	 */
	public Handler	m_myHandler	 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				switch (msg.what)
				{
					// 4121 is the code responseReceived puts on its message; arg1 carries the
					// return code and obj carries the text to show on failure.
					case 4121:{
						if (m_proDialog != null)
						{
							m_proDialog.dismiss();
							m_proDialog = null;
							m_isPopup = false;
						}
						// arg1 is 200 only when the server's loginstatus was exactly "200"; any
						// other reply arrives as 0 and takes the error branch.
						if (msg.arg1 == ConstantDef.SERVERCODE_ALL_OK)
						{
							String strTemp = getResources().getString(
				                                                 R.string.STRING_USER_EVENTCREATE_OK);
							DisplayToast(strTemp);
						    NewZhengBaoGuangActivity.this.finish();
						}
						else
						{
							if (msg.obj != null)
							{
								String strMsg = (String) msg.obj;
					   			DisplayToast(strMsg);
							}
						}
					}
					
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	private BroadcastReceiver	m_boradcastReceiver	= new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                String action = intent.getAction();

                if ("app.obdato.phone_statechange".equals(action))
                {

                }
                else if( "app.obdato.update_eventlocation".equals(action ))
                {
                	// This action carries the same location fields that the map result sets in
                	// onActivityResult; the admin code arrives as an int and is kept as a string.
                	String lon = intent.getStringExtra("lon");
                    String lat = intent.getStringExtra("lat");                       
                    int admincode = intent.getIntExtra("admincode", 0);
                    
                    m_tribeInfo.m_tribeinfo_admincode = String.valueOf(admincode);
                    m_tribeInfo.m_tribeinfo_lon = lon;
                    m_tribeInfo.m_tribeinfo_lat = lat;

                    String strTemp = lon + "," + lat;
                    TextView tempText = (TextView) findViewById(R.id.locationContent);
                    tempText.setText(strTemp);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
    
    private View.OnClickListener m_btnBackClick       = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	NewZhengBaoGuangActivity.this.finish();
        }
    };

    // 布局页面中的发布按钮点击事件函数
    private View.OnClickListener m_btnPostClick       = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            try
            {
            	// Hides the soft keyboard before checking the fields, so an error toast is not
            	// covered by it.
            	InputMethodManager in = (InputMethodManager) NewZhengBaoGuangActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            	in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                
            	// Each failed check appends its message to strError with no separator, so one
            	// toast lists every problem; for example, an empty title and no location give the
            	// title message followed directly by the location message.
            	String strError = "";
                String tempError= "";
                
                
                m_tribeInfo.m_tribeinfo_type = 30;

            	TextView tempText = (TextView) findViewById(R.id.titleContent);
                String strTempInfo = tempText.getText().toString().trim();
                if (strTempInfo.equals("")==true)
                {
                	tempError = getResources().getString(
                			R.string.STRING_EVENT_ERROR_NO_BAOGUANG_TITLE);
                    strError = strError + tempError;
                }
                
                // The stored name is the spinner's category label, a dash and the title; category
                // "A" with title "B" gives "A-B".
                m_tribeInfo.m_tribeinfo_tribe_name = m_tribeInfo.m_tribeinfo_temp + "-" + strTempInfo;
                
                // The spinner listener fills the category from the value array; it stays 0 or
                // below until a selection sets a positive value.
                if (m_tribeInfo.m_tribeinfo_cate <= 0)
                {
                	tempError = getResources().getString(R.string.STRING_EVENT_ERROR_NO_BAOGUANG_LEIBIE);
                    strError = strError + tempError;
                }
                
                tempText = (TextView) findViewById(R.id.addressContent);
                strTempInfo = tempText.getText().toString().trim();
                m_tribeInfo.m_tribeinfo_address = strTempInfo;
                
                // The longitude string is parsed to a double, and 0 counts as not set, so a
                // location is required even though the address may be empty.
                if (CommonFunc.getDoubleValue(m_tribeInfo.m_tribeinfo_lon) == 0)
                {
                	tempError = getResources().getString(R.string.STRING_EVENT_ERROR_NO_LOCATION);
                    strError = strError + tempError;
                }
                
                tempText = (TextView) findViewById(R.id.textBody);
                strTempInfo = tempText.getText().toString().trim();
                if (strTempInfo.equals("")==true)
                {
                	tempError = getResources().getString(
                			R.string.STRING_EVENT_ERROR_NO_BAOGUANG_INTRO);
                    strError = strError + tempError;
                }
                m_tribeInfo.m_tribeinfo_tribe_intro = strTempInfo;
                
                
                // The request goes out only when every check passed; otherwise nothing is sent and
                // the bean keeps the values read so far.
                if (strError.length() > 0)
                {
                	NewZhengBaoGuangActivity.this.DisplayToast(strError);
                }
                else
                {                 
                    postCreateEvent();
                }
                
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
    
    private DialogFenLeiZhaoPinSelect.OnFenLeiZhaoPinSelectListener mFenLeiSelectListener = new DialogFenLeiZhaoPinSelect.OnFenLeiZhaoPinSelectListener()
    {
    	public void OnDiquSelectOk(int from, String admincode, int userAdminCode,
    			String lon, String lat, String strSheng, String strDi, String strXian)
    	{
    	
    	}
    	
    };

    private View.OnClickListener m_btnSetStartTimeClick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	// Type 1 makes the dialog store its value as the start time.
        	NewZhengBaoGuangActivity.this. showDateTimeDialog(1);
        }
    };
    
    private View.OnClickListener m_btnSetEndTimeClick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	NewZhengBaoGuangActivity.this. showDateTimeDialog(2);
        }
    };
    
    private View.OnClickListener m_btnSetLocationClick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	try
        	{
        		Intent intent = new Intent();
    			// Request code 6 must match the case in onActivityResult, which reads lon, lat and
    			// adminname from the returned intent.
    			intent.putExtra("from", "userinfo_dianhua_location");
    			intent.setClass(NewZhengBaoGuangActivity.this, MapItemizedOverlay.class );
    			NewZhengBaoGuangActivity.this.startActivityForResult(intent, 6);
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_zheng_baoguang);
		m_isPopup = false;
		// Registers the receiver that onDestroy unregisters; the two calls must stay paired.
		RegistBroadcastListener();
		
		EditText	editTitle	= (EditText) findViewById(R.id.titleContent);
		editTitle.setOnTouchListener(m_textTouchListener);
		
		EditText	editAddress	= (EditText) findViewById(R.id.addressContent);
		editAddress.setOnTouchListener(m_textTouchListener);
		
		// 初始化控件
		m_numberInput = (TextView) findViewById(R.id.textview_num_typed);
		m_textBody = (EditText) findViewById(R.id.textBody);
		
		// 设置默认限定字数
		String strResTemp = getResources().getString(R.string.STRING_TIPS_INPUT_LIMIT);
		// Shows the counter as 0 before any typing; TextChanedLintener updates it with the same
		// resource format.
		String strTemp = String.format(strResTemp, 0);
		m_numberInput.setText(strTemp);
		
		// 设置针对输入字数监听器
		m_textBody.addTextChangedListener(new TextChanedLintener());
		m_textBody.setOnTouchListener(m_textTouchListener);
				
		// 设置EditText的最大限制长度：300
		InputFilter[] filters = { new InputFilter.LengthFilter(300) };
		m_textBody.setFilters(filters);
		
		
		m_tribeInfo = new TribeInfoItemBean();
		// The same jointype is set again when responseReceived resets the bean after a successful
		// post.
		m_tribeInfo.m_tribeinfo_jointype = 2;
		
		m_btnBack = (Button) findViewById(R.id.bt_group_left);
		m_btnPost = (Button) findViewById(R.id.bt_group_right);
		m_btnSetStartTime = (Button) findViewById(R.id.btnSetStartTime);
		m_btnSetLocation = (Button) findViewById(R.id.btnSetLocation);
		
				
		m_btnBack.setOnClickListener(m_btnBackClick);
		m_btnPost.setOnClickListener(m_btnPostClick);
		m_btnSetStartTime.setOnClickListener(m_btnSetStartTimeClick);
		m_btnSetLocation.setOnClickListener(m_btnSetLocationClick);
		
		// 初始化类别下拉框
		Spinner spCate = (Spinner) findViewById(R.id.cateContent);
	    // Entries and values are parallel string arrays: a spinner position picks the label from
	    // one and the category number from the other.
	    ArrayAdapter<CharSequence> adapter = ArrayAdapter
	        .createFromResource(this,
	                R.array.zheng_baoguang_cate_entries,
	                android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spCate.setAdapter(adapter);
	    
	    spCate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	    {
	        public void onItemSelected(AdapterView<?> arg0, View arg1,
	                int arg2, long arg3)
	        {
	        	try
	            {
	                String[] tempNameArray = getResources()
	                        .getStringArray(
	                        		R.array.zheng_baoguang_cate_entries);

	                String[] tempArray = getResources()
	                        .getStringArray(
	                        		R.array.zheng_baoguang_cate_value);

	                if (tempArray == null || arg2 < 0)
	                {
	                    return;
	                }

	                // For example, selecting position 2 sets the category to the integer parsed
	                // from value[2] and stores entries[2] as the name prefix used by the post
	                // button.
	                m_tribeInfo.m_tribeinfo_cate = CommonFunc
	                        .getIntValue(tempArray[arg2]);
	                m_tribeInfo.m_tribeinfo_temp = tempNameArray[arg2];
	                
	            } catch (Exception ex)
	            {
	                ex.printStackTrace();
	            }
	        }

	        public void onNothingSelected(AdapterView<?> arg0)
	        {

	        }
	    });
		
	}
	
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		unregisterReceiver(m_boradcastReceiver);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
        switch (keyCode)
        {
            // Back is consumed on key down so that only onKeyUp handles it.
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                break;
        }

        return super.onKeyDown(keyCode, msg);
    }
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg)
	{
		boolean onkeyflag = true;
		switch (keyCode)
		{
			// Back works in steps: first it closes a pending progress dialog, then it clears the
			// popup flag, and only a press with neither of these set closes the screen.
			case KeyEvent.KEYCODE_BACK:
				if (m_proDialog != null)
				{
					m_proDialog.dismiss();
					m_proDialog = null;
					m_isPopup = false;
					onkeyflag = true;
				}
				else if (m_isPopup == true)
				{
					m_isPopup = false;
					onkeyflag = true;
				}
				else
				{
					NewZhengBaoGuangActivity.this.finish();
					onkeyflag = true;
				}

				break;

			default:
				onkeyflag = super.onKeyUp(keyCode, msg);

				break;
		}

		return onkeyflag;
	}
	
	public void  DisplayToast(String str)
	{
		Toast.makeText(NewZhengBaoGuangActivity.this, str, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Returns false only when there is no connection or no current job; every other case,
	 * including parse failures caught below, returns true.
	 */
	public boolean responseReceived(HttpConnector conn, Object obj)
	{
		if (conn == null)
		{
			return false;
		}
		try
		{
			RequestJob job = conn.getCurrentJob();
			if (job == null)
			{
				return false;
			}
			// Type 4 and the description "EVENTCREATE" are the values postCreateEvent gives its
			// RequestJob; other jobs pass through untouched.
			if (job.type == 4)
			{
				String requestDesc = (String) obj;
				if (requestDesc == null)
				{
					return true;
				}
				if (requestDesc.compareTo("EVENTCREATE") == 0)
				{
						String strMsg = getResources().getString(
								R.string.STRING_TIPS_DEFAULT_EVENTCREATE_FAIL);
						// Stays 0 unless loginstatus reads exactly "200", so an empty reply or any
						// other status counts as a failure.
						int nRetCode = 0;
	
						if (conn.getResponseData() != null
								&& conn.getResponseData().length > 0)
						{
							XML xml = KXMLparser.parser(conn.getResponseData());
	
							// On success the new item's id is read from the nickname node; on
							// failure the msg node, if present, replaces the default failure text.
							XML node = xml.find1stByName("loginstatus");
							if (node != null && node.getText().compareTo("200") == 0)
							{
								nRetCode = CommonFunc.getIntValue(node.getText());
			    				node = xml.find1stByName("nickname");
			    				if (node != null)
								{
									String strTribeId = node.getText();
									m_tribeInfo.m_tribeinfo_tribe_id = CommonFunc.getIntValue(strTribeId);
									long dateTime = CommonFunc.getDateTimeNow();
									m_tribeInfo.m_create = dateTime;
									m_tribeInfo.m_update = dateTime;
									
									// 添加信息到数据库
									TribeInfoItemBean storedItem = TuiTuiMainActivity.m_noticeDatabase
											.tribeinfo_getByTribeinfoID(m_tribeInfo.m_tribeinfo_tribe_id);
									if (storedItem != null)
									{
										TuiTuiMainActivity.m_noticeDatabase
												.tribeinfo_update( m_tribeInfo.m_tribeinfo_tribe_id,
														m_tribeInfo);
									}
									else
									{
										TuiTuiMainActivity.m_noticeDatabase.tribeinfo_create(m_tribeInfo);
									}
									// Notifies the main activity once the database holds the new
									// item.
									TuiTuiMainActivity.getInstance().sendcastForMsgUpdate(0,2);
									
									
								}
							}
							else
							{
								node = xml.find1stByName("msg");
								if (node != null)
								{
									strMsg = node.getText();
								}
							}
	
						}
						// Clearing the bean here means a second post after success starts from an
						// empty form state.
						if( nRetCode == ConstantDef.SERVERCODE_ALL_OK )
						{
							m_tribeInfo = new TribeInfoItemBean();
							m_tribeInfo.m_tribeinfo_jointype = 2;
						}
				
	
						// The result always goes through the handler, on success or failure, so
						// the progress dialog is closed either way.
						if (m_myHandler != null)
						{
							Message message = new Message();
							message.what = 4121;
							message.obj = strMsg;
							message.arg1 = nRetCode;
							m_myHandler.sendMessage(message);
						}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return true;
	}
	
	public void RegistBroadcastListener()
	{
		IntentFilter filter = new IntentFilter();

		registerReceiver(this.m_boradcastReceiver, filter);
	}
	
	/**
	 * Keeps the counter under the body text up to date; only onTextChanged does work.
	 */
	class TextChanedLintener implements TextWatcher
	{
		public void afterTextChanged(Editable s)
		{
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			// 文字长度，最大300字 以汉字为单位
			int number = m_textBody.getText().length();
			String strResTemp = getResources().getString(R.string.STRING_TIPS_INPUT_LIMIT);
            String strTemp = String.format(strResTemp, number);
			m_numberInput.setText(strTemp);
		}
	}
	
	/**
	 * Builds and shows a date-time dialog; timetype decides which field the chosen value is
	 * written to.
	 */
	private void showDateTimeDialog(int timetype) 
	{	
		final int mTimeType	= timetype;
		final Dialog mDateTimeDialog =  new Dialog(this);
		final RelativeLayout mDateTimeDialogView = (RelativeLayout)getLayoutInflater().inflate(R.layout.date_time_dialog, null);
		final DateTimePicker mDateTimePicker = (DateTimePicker)mDateTimeDialogView.findViewById(R.id.DateTimePicker);
		Button mSetDateTime = (Button)mDateTimeDialogView.findViewById(R.id.SetDateTime);
		mSetDateTime.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				mDateTimePicker.clearFocus();
				if( mTimeType == 1 )
				{
				     // Calendar.MONTH counts from 0, so 1 is added: a picker month of 0 is shown
				     // as 1.
				     String strTemp = (mDateTimePicker.get(Calendar.YEAR)+ "/"
				      + (mDateTimePicker.get(Calendar.MONTH)+1) + "/"
				      + mDateTimePicker.get(Calendar.DAY_OF_MONTH) + " ");
				     if (mDateTimePicker.is24HourView())
				     {
				        	strTemp += (mDateTimePicker.get(Calendar.HOUR_OF_DAY)+":"
				          		+ mDateTimePicker.get(Calendar.MINUTE) );
				     }
				     else
				     {  	
				        strTemp += (mDateTimePicker.get(Calendar.HOUR)+":"
				      		+ mDateTimePicker.get(Calendar.MINUTE) + " ");
				        strTemp += ((mDateTimePicker.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM");
				     }
				     	
				     // The millisecond value is what gets posted, since postCreateEvent converts
				     // it with getUtcTimeString; the formatted text is only for display.
				     m_tribeInfo.m_tribeinfo_timestart = mDateTimePicker.getDateTimeMillis();
				     TextView tempText = (TextView) findViewById(R.id.startContent);
				     tempText.setText(strTemp);
				}
			    
			    mDateTimeDialog.dismiss();
			}

		});
		
		Button mCancelDialog = (Button)mDateTimeDialogView.findViewById(R.id.CancelDialog);
		mCancelDialog.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				mDateTimeDialog.cancel();
			}
		});
		
		Button mResetDateTime = (Button)mDateTimeDialogView.findViewById(R.id.ResetDateTime);
		mResetDateTime.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				mDateTimePicker.reset();
			}
		});
		
		
		// The picker is put into 24-hour mode before the dialog is shown.
		mDateTimePicker.setIs24HourView(true);
		 		
		mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDateTimeDialog.setContentView(mDateTimeDialogView);
		mDateTimeDialog.show();
	
	}
	
	private void postCreateEvent()
	{
		try
		{
			// A non-null dialog means a request is still pending, so a second tap sends nothing
			// until m_myHandler or the back key clears it.
			if (m_proDialog == null)
	        {
	        	m_isPopup = true;
	        	
	            String tempTitle = getResources().getString(
	                    R.string.STRING_USER_EVENTCREATE);
	            String tempBody = getResources().getString(
	                    R.string.STRING_USER_EVENTCREATE_TIPS);
	            // The last two arguments make the dialog indeterminate and cancelable.
	            m_proDialog = ProgressDialog.show(this, tempTitle,
	                    tempBody, true, true);
	            
	            
	            String postUrl = ConstantDef.SERVICE_TUITUI_EVENT_BAOGUANG_CREATE_URL;
	            
	            
	            String strTimeStart = CommonFunc.getUtcTimeString(m_tribeInfo.m_tribeinfo_timestart);
	            String strTimeEnd = CommonFunc.getUtcTimeString(m_tribeInfo.m_tribeinfo_timeend);
	            
	            // Every free-text field is URL-encoded because the body is sent as form data
	            // joined with '&'; the session id and the numeric category are added as they are.
	            String strPost = "myid=" + URLEncoder.encode(TuiTuiMainActivity.m_userPreference.m_userid);
	            strPost += "&sessionid=" + TuiTuiMainActivity.m_userPreference.m_password_taken;
	            strPost += "&tribename=" +  URLEncoder.encode(m_tribeInfo.m_tribeinfo_tribe_name);
	            strPost += "&tribecate=" + m_tribeInfo.m_tribeinfo_cate;
	            strPost += "&timestart=" + URLEncoder.encode(strTimeStart);
	            strPost += "&timeend=" + URLEncoder.encode(strTimeEnd);
	            strPost += "&tribeaddress=" +  URLEncoder.encode(m_tribeInfo.m_tribeinfo_address);
	            strPost += "&admincode=" + URLEncoder.encode(m_tribeInfo.m_tribeinfo_admincode);
	            strPost += "&placeid=" + URLEncoder.encode(m_tribeInfo.m_tribeinfo_placeid);
	            strPost += "&lon=" + URLEncoder.encode(m_tribeInfo.m_tribeinfo_lon);
	            strPost += "&lat=" + URLEncoder.encode(m_tribeInfo.m_tribeinfo_lat);
	            strPost += "&zuzhizhe=" +  URLEncoder.encode(m_tribeInfo.m_tribeinfo_zuzhizhe);
	            strPost += "&phone=" + URLEncoder.encode(m_tribeInfo.m_tribeinfo_tel);
	            strPost += "&jiabin=" + URLEncoder.encode(m_tribeInfo.m_tribeinfo_jiabin);
	            strPost += "&tribeother=" + URLEncoder.encode(m_tribeInfo.m_tribeinfo_other);
	            strPost += "&tribeintro=" +  URLEncoder.encode(m_tribeInfo.m_tribeinfo_tribe_intro);
	            
	            
	            // The body is encoded with the platform's default charset by getBytes.
	            HttpRequest reqInit = new HttpRequest(postUrl, "POST", strPost.getBytes(),
	                    null);
	            
	            // responseReceived matches on this description and type, so changing either here
	            // stops replies from being handled.
	            RequestJob job = new RequestJob(reqInit, this,
	                    "EVENTCREATE", 4);
	            
	            
	            
	            RequestManager.getInstance(TuiTuiMainActivity.m_userPreference).addCommonRequest(
	                    job);
	        }
		}
		catch(Exception ex)
		{
			// Clears the popup flag so that the back key can close the screen after a failed send.
			m_isPopup = false;
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled pick leaves the current location as it is.
		if ( resultCode == RESULT_CANCELED )
		{
			return;
		}
		
		try
		{
			switch(requestCode)
			{
			   // Code 6 is the map request started by the location button.
			   case 6:
			   {
				   if( data != null)
				   {
					   String strAdminName = data.getStringExtra("adminname");
					   String strLon = data.getStringExtra("lon");
			           String strLat = data.getStringExtra("lat"); 
			           // The map's adminname extra is stored in the admin-code field; the
			           // broadcast path instead stores a numeric admincode there.
			           m_tribeInfo.m_tribeinfo_admincode = String.valueOf(strAdminName);
			           m_tribeInfo.m_tribeinfo_lon = strLon;
			           m_tribeInfo.m_tribeinfo_lat = strLat;
	                   String strTemp = strLon + "," + strLat;
	                   TextView tempText = (TextView) findViewById(R.id.locationContent);
	                   tempText.setText(strTemp);
				   }
				   else
				   {
					   // Returns before calling super when the result has no data.
					   return;
				   }
			   }
			    break;
			   default:
			        break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
}
