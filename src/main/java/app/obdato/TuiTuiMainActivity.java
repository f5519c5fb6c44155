package app.obdato;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.Toast;

import com.handclient.common.CommonFunc;
import com.handclient.common.ConstantDef;
import com.handclient.common.URLEncoder;
import com.handclient.network.HttpConnector;
import com.handclient.network.HttpRequest;
import com.handclient.network.RequestJob;
import com.handclient.network.RequestManager;
import com.handclient.network.ResponseProcessor;

import ece.xml.KXMLparser;
import ece.xml.XML;

/**
 * Launcher: the tab screen with the two lists, the saved list and the more screen. It owns the
 * local store and the preferences that the screens reach through its static members, and keeps
 * the device location in the preferences.
 */
public class TuiTuiMainActivity extends TabActivity implements ResponseProcessor
{
	public static final int TAB_ID_ZHAOREN = 0;
	public static final int TAB_ID_QIUZHI = 1;
	public static final int TAB_ID_TUIYOU = 2;
	public static final int TAB_ID_MORE = 3;

	public static NoticeDatabase m_noticeDatabase = null;
	public static UserConfigPreferences m_userPreference = null;
	/**
	 * Set before a tab switch, so that the paused tab's onPause can free its resources.
	 */
	public static boolean m_isTabChanged = false;
	public static int m_curTabId = TAB_ID_ZHAOREN;

	private static TuiTuiMainActivity m_pThis = null;
	private TabHost m_tabHost = null;
	private LocationManager m_locationManager = null;

	private LocationListener m_locationListener = new LocationListener()
	{
		public void onLocationChanged(Location location)
		{
			m_userPreference.setCurrentLocation(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()));
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		public void onProviderEnabled(String provider)
		{
		}

		public void onProviderDisabled(String provider)
		{
		}
	};

	public static TuiTuiMainActivity getInstance()
	{
		return m_pThis;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_pThis = this;
		m_userPreference = new UserConfigPreferences(this);
		m_noticeDatabase = new NoticeDatabase(this);
		m_curTabId = TAB_ID_ZHAOREN;
		m_isTabChanged = false;
		setContentView(R.layout.maintabs);
		// before the tabs: the first tab's list asks the server at once, with the location known
		startLocation();

		m_tabHost = getTabHost();
		addTab(R.string.app_channel_baoguang, NoticeZhengBaoGuangActivity.class);
		addTab(R.string.app_channel_zanmei, NoticeZhengZanMeiActivity.class);
		addTab(R.string.app_channel_shoucang, NoticeListPoiSaveActivity.class);
		addTab(R.string.app_channel_more, SpaceSystemActivity.class);
		for (int i = 0; i < m_tabHost.getTabWidget().getTabCount(); i++)
		{
			final int tabId = i;
			m_tabHost.getTabWidget().getChildTabViewAt(i).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if (tabId != m_tabHost.getCurrentTab())
					{
						m_curTabId = tabId;
						m_isTabChanged = true;
						m_tabHost.setCurrentTab(tabId);
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (m_locationManager != null)
			m_locationManager.removeUpdates(m_locationListener);
	}

	// CLEAR_TOP makes a tab that comes back start its activity anew, as the lists free their data
	// when left.
	private void addTab(int labelId, Class<?> cls)
	{
		Intent intent = new Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		String label = getString(labelId);
		m_tabHost.addTab(m_tabHost.newTabSpec(label).setIndicator(label).setContent(intent));
	}

	private void startLocation()
	{
		m_locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		for (String provider : m_locationManager.getAllProviders())
		{
			try
			{
				Location last = m_locationManager.getLastKnownLocation(provider);
				if (last != null)
					m_locationListener.onLocationChanged(last);
				m_locationManager.requestLocationUpdates(provider, 60000, 50, m_locationListener);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void makeCall(String number)
	{
		if (number == null || number.trim().equals(""))
		{
			Toast.makeText(this, R.string.STRING_MAKE_CALL_NO_NUMBER, Toast.LENGTH_SHORT).show();
			return;
		}
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim())));
	}

	/** Dials the note's number and keeps the call in the phone log. */
	public void makeCall(TribeInfoItemBean item)
	{
		m_userPreference.addPhoneLogItem(1, item.m_tribeinfo_tribe_id, CommonFunc.getDateTimeNow(),
				m_userPreference.m_cur_longitude, m_userPreference.m_cur_latitude);
		makeCall(item.m_tribeinfo_tel);
	}

	public void makeSendSms(String number, String body)
	{
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", body);
		startActivity(intent);
	}

	/** Asks, then opens the system's location settings. */
	public void openLocationConfig(final Activity activity)
	{
		new AlertDialog.Builder(activity)
			.setTitle(R.string.STRING_TIPS_GPS_CONFIG)
			.setMessage(R.string.STRING_TIPS_GPS_CONFIG_TIPS)
			.setPositiveButton(R.string.STRING_BUTTON_OK, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
			})
			.setNegativeButton(R.string.STRING_BUTTON_CANCEL, null)
			.show();
	}

	public void sendcastForMsgUpdate(int pushId, int updateType)
	{
		Intent intent = new Intent("app.obdato.update_listview");
		intent.putExtra("pushmsgid", pushId);
		intent.putExtra("update_type", updateType);
		sendBroadcast(intent);
	}

	/** Sends the phone log; it is cleared once the server answers 200. */
	public void uploadDataInfoToServer()
	{
		String log = m_userPreference.getPhoneLog();
		if (log.equals(""))
			return;
		String strPost = "myid=" + URLEncoder.encode(m_userPreference.m_userid) + "&log=" + URLEncoder.encode(log);
		HttpRequest request = new HttpRequest(ConstantDef.SERVICE_TUITUI_PHONELOG_URL, "POST", strPost.getBytes(), null);
		// The tag carries the log that was sent, so that only that part is cleared.
		RequestManager.getInstance(m_userPreference).addCommonRequest(new RequestJob(request, this, log, 5));
	}

	public boolean responseReceived(HttpConnector conn, Object data)
	{
		if (conn == null || conn.getCurrentJob() == null || conn.getResponseData() == null)
			return false;
		XML xml = KXMLparser.parser(conn.getResponseData());
		XML node = (xml == null) ? null : xml.find1stByName("loginstatus");
		if (node != null && CommonFunc.getIntValue(node.getText()) == ConstantDef.SERVERCODE_ALL_OK)
			m_userPreference.clearPhoneLog((String) data);
		return true;
	}
}
