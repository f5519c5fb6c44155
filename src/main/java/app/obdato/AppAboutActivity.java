/*
 * Shows an about screen. onCreate stores the display size in ConstantDef, switches to fullscreen
 * on short screens and inflates the layout. It then wires a back button that finishes the activity
 * and a call button that passes a fixed number string to TuiTuiMainActivity's instance. The
 * version text shows the app name followed by "-1.50". The Back key is consumed on key-down and
 * acts only on key-up.
 */
package app.obdato;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.handclient.common.ConstantDef;

public class AppAboutActivity extends Activity{

	private Button	m_btnLeft = null;
	private Button m_btnMakeCall = null;
	View.OnClickListener m_btnLeftClick = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				AppAboutActivity.this.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	View.OnClickListener m_btnMakeCallClick = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				// If getInstance() returns null or makeCall throws, the exception is caught and
				// printed, and the click does nothing.
				TuiTuiMainActivity.getInstance().makeCall("10000000000");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager mWM = this.getWindowManager();
		Display dis = mWM.getDefaultDisplay();
		// These are shared static fields, so any code reading them afterwards sees this display's
		// size.
		ConstantDef.SCREENWIDTH = dis.getWidth();
		ConstantDef.SCREENHEIGHT = dis.getHeight();
		if(ConstantDef.SCREENHEIGHT < ConstantDef.SCREENHEIGHT_LDPI)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.app_about_view);
		
		m_btnLeft = (Button)findViewById(R.id.bt_group_left);
		m_btnLeft.setOnClickListener(m_btnLeftClick);
		m_btnMakeCall = (Button) findViewById(R.id.btnMakeCall);
		m_btnMakeCall.setOnClickListener(m_btnMakeCallClick);
		TextView textNameVersion =  (TextView)findViewById(R.id.app_name_version);
		String strAppName = getResources().getString(R.string.app_name);
		// For example, if app_name is "X", the label reads "X-1.50".
		String strTemp = strAppName+"-1.50";
		textNameVersion.setText(strTemp);
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		// Consuming Back here keeps the default handler from acting on key-down, so onKeyUp alone
		// finishes the activity.
		return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode,
				msg);
	}
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		boolean nResult = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			nResult = true;
		}
		else
			nResult = super.onKeyUp(keyCode, msg);
		return nResult;
	}
	public void DisplayToast(String str)
	{
		Toast toast = Toast.makeText(AppAboutActivity.this,str,Toast.LENGTH_SHORT);
		toast.show();
	}
}
