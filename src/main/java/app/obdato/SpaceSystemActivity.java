/*
 * Shows a menu screen whose rows act as buttons through raw touch handling. onCreate stores the
 * display size in ConstantDef's static fields, goes fullscreen when that height is below
 * SCREENHEIGHT_LDPI, and makes this activity the touch listener of six rows. onTouch treats a DOWN
 * followed by an UP on a row as a tap. A tap opens one of four activities, offers a plain-text
 * share chooser, or asks for confirmation before clearing stored data. m_touchStart links each
 * DOWN to its UP and keeps the pressed highlight in step. The back key is swallowed.
 */
package app.obdato;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handclient.common.ConstantDef;
import com.handclient.osapi.SystemInfo;

public class SpaceSystemActivity extends Activity implements View.OnTouchListener {
	private Button 		m_btnLeft 		= null;
	private Button 		m_btnRight		= null;
	private TextView 	m_textTitle		= null;
	
	/**
	 * One flag shared by every row. ACTION_DOWN sets it; an UP, or any other non-MOVE action,
	 * clears it. An UP with no DOWN before it does nothing.
	 */
	public boolean 		m_touchStart 	= false;
	
	View.OnClickListener m_btnLeftClick = new View.OnClickListener() {
		public void onClick(View v) {
			
		}
	};
	
	View.OnClickListener m_btnRightClick = new View.OnClickListener() {
		public void onClick(View v) {
			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        ConstantDef.SCREENWIDTH = display.getWidth();
        ConstantDef.SCREENHEIGHT = display.getHeight();
        // Short screens, below SCREENHEIGHT_LDPI, also drop the status bar.
        if (ConstantDef.SCREENHEIGHT < ConstantDef.SCREENHEIGHT_LDPI) {
        	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        			WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        
        setContentView(R.layout.space_system_view);

        m_btnLeft = (Button)findViewById(R.id.bt_group_left);
		m_btnLeft.setOnClickListener(m_btnLeftClick);
		
		m_btnRight = (Button)findViewById(R.id.bt_group_right);
		m_btnRight.setOnClickListener(m_btnRightClick);
		
		RelativeLayout tempLayout = (RelativeLayout) findViewById(R.id.app_more_baoguang_new_layout);
		tempLayout.setOnTouchListener(this);
		
		tempLayout = (RelativeLayout) findViewById(R.id.app_more_zanmei_new_layout);
		tempLayout.setOnTouchListener(this);
		
		tempLayout = (RelativeLayout) findViewById(R.id.app_more_sns_share_layout);
		tempLayout.setOnTouchListener(this);
		
		tempLayout = (RelativeLayout) findViewById(R.id.app_more_clear_data_layout);
		tempLayout.setOnTouchListener(this);
		
		tempLayout = (RelativeLayout) findViewById(R.id.app_more_app_tuijian_layout);
		tempLayout.setOnTouchListener(this);
		
		// The recommendation row becomes visible only when the config value is positive; otherwise
		// it keeps its layout visibility. Its touch listener is set either way.
		int is_tuijian = SystemInfo.getConfigKeyInfoInt(TuiTuiMainActivity.getInstance(), "app_is_tuijian");
		if (is_tuijian > 0) {
			tempLayout.setVisibility(View.VISIBLE);
		}
		
		tempLayout = (RelativeLayout) findViewById(R.id.app_more_app_about_layout);
		tempLayout.setOnTouchListener(this);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
			
    @Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean bReply = false;
    	try {
    		// Back is consumed on key down without calling the superclass, and key up below
    		// returns false without it either. Activity's default back handling is therefore never
    		// reached.
    		if (keyCode == KeyEvent.KEYCODE_BACK) {
    			bReply = true;
            }
    		else {
    			bReply = super.onKeyDown(keyCode, event);
    		}
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
    		// A failure still reports the key as handled.
    		bReply = true;
    	}
		
		return bReply;
	}
    
    @Override  
	public boolean onKeyUp(int keyCode, KeyEvent event) {
    	boolean bReply = false;
    	try {
    		if (keyCode == KeyEvent.KEYCODE_BACK) {
    			bReply = false;
            }
    		else {
    			bReply = super.onKeyUp(keyCode, event);
    		}
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
    		bReply = true;
    	}
		
		return bReply;
	}
    
    public void DisplayToast(String text){
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
    
    public void DisplayToast(int resId){
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
    
    public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Intent intent = null;
			switch (v.getId()) {
		    	case R.id.app_more_baoguang_new_layout: {
		    		try {
		    			// Acts only when a DOWN was seen first. The highlight is removed before
		    			// the new screen starts.
		    			if (m_touchStart) {
		    				m_touchStart = false;
		    				
		    				v.setPressed(false);
		    				
		    				intent = new Intent();
		    				intent.setClass(SpaceSystemActivity.this, NewZhengBaoGuangActivity.class);
			    			startActivity(intent);
		    			}
		    		}
		    		catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		break;
		    	}
		    	
		    	case R.id.app_more_zanmei_new_layout: {
		    		try {
		    			if (m_touchStart) {
		    				m_touchStart = false;
		    				
		    				v.setPressed(false);
		    				
		    				intent = new Intent();
		    				intent.setClass(SpaceSystemActivity.this, NewZhengZanMeiActivity.class);
			    			startActivity(intent);
		    			}
		    		}
		    		catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		break;
		    	}
		    	
		    	case R.id.app_more_sns_share_layout: {
		    		try {
		    			if (m_touchStart) {
		    				m_touchStart = false;
		    				
		    				v.setPressed(false);
		    				String strTemp = getResources().getString(R.string.STRING_SMS_CONTENT_TUIJIAN);
		    				String strTitle = getResources().getString(R.string.STRING_TIPS_APP_SHARE_SNS_TITLE);
		    				
		    				// Plain-text share, with a title and body from resources, offered
		    				// through a chooser.
		    				Intent intent2 = new Intent(Intent.ACTION_SEND);
		    		        intent2.setType("text/plain");
		    				intent2.putExtra(Intent.EXTRA_SUBJECT, strTitle);
		    		        intent2.putExtra(Intent.EXTRA_TEXT, strTemp);
		    		        startActivity(Intent.createChooser(intent2, "分享到"));
		    			}
		    		}
		    		catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		break;
		    	}
		    	
		    	case R.id.app_more_clear_data_layout: {
		    		try {
		    			if (m_touchStart) {
		    				m_touchStart = false;
		    				
		    				v.setPressed(false);
		    				
		    				// Positive answer wipes data and toasts success or failure; the
		    				// negative button just closes the dialog.
		    				new AlertDialog.Builder(this)
						    .setTitle(R.string.STRING_DIALOG_TITLE_TIPS)
						    .setMessage(R.string.STRING_TIPS_CLEAR_DATA_CONFIRM)
						    .setPositiveButton(R.string.STRING_BUTTON_OK, new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int whichButton) {
						        	boolean bRet = clearAllUserData();
						        	if (bRet) {
						        		DisplayToast(R.string.STRING_TIPS_DELETE_SUCCESS);
						        	}
						        	else {
						        		DisplayToast(R.string.STRING_TIPS_DELETE_FAIL);
						        	}
						        }
						    })
						    .setNegativeButton(R.string.STRING_BUTTON_CANCEL, new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int whichButton) {
						            
						        }
						    })
						    .show();
		    			}
		    		}
		    		catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		break;
		    	}
		    	
		    	case R.id.app_more_app_tuijian_layout: {
		    		try {
		    			if (m_touchStart) {
		    				m_touchStart = false;
		    				
		    				v.setPressed(false);
		    				
		    				intent = new Intent();
		    				intent.setClass(SpaceSystemActivity.this, NoticeListAppTuiJianActivity.class);
			    			startActivity(intent);
		    			}
		    		}
		    		catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		break;
		    	}
		    	
		    	case R.id.app_more_app_about_layout: {
		    		try {
		    			if (m_touchStart) {
		    				m_touchStart = false;
		    				
		    				v.setPressed(false);
		    				
		    				intent = new Intent();
						    intent.setClass(SpaceSystemActivity.this, AppAboutActivity.class);
							startActivity(intent);
		    			}
		    		}
		    		catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		break;
		    	}
			}
			
		}
		else {
			try {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_touchStart = true;
					v.setPressed(true);
				}
				else if (event.getAction() != MotionEvent.ACTION_MOVE) {
					if (m_touchStart) {
						m_touchStart = false;
						v.setPressed(false);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Returning true for every event, DOWN included, keeps the later MOVE and UP events coming
		// to this listener.
		return true;
	}
    
    /**
     * Returns the database's deleteAllData result. The stored stage preference is reset only when
     * that delete succeeds, and any exception yields false.
     */
    public boolean clearAllUserData() {
    	boolean bRet = false;
    	
    	try {
    		bRet = TuiTuiMainActivity.m_noticeDatabase.deleteAllData();
    		if (bRet) {
    			TuiTuiMainActivity.m_userPreference.deleteMysoftStage(true);
    			bRet = true;
    		}
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	
    	return bRet;
    }
    
}
