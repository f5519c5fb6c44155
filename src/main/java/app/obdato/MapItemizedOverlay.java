/*
 * Holds one chosen point in three fields that start empty and are filled only through setPoint,
 * from either the saved device location or a county picked in the dialog; a later pick overwrites
 * an earlier one. The right button returns the fields as the result and refuses while no longitude
 * is set, and the left button cancels with no data.
 */
package app.obdato;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.handclient.common.CommonFunc;

/**
 * Place picker: the user takes the device location ("locate") or a county from DialogDiquSelect
 * ("select"); "set" returns it with extras lon, lat and adminname (the admin code, "" when
 * unknown). The map itself is not drawn: a plain placeholder stands where it would be.
 */
public class MapItemizedOverlay extends Activity
{
	/**
	 * Stays "" until a point is chosen; the right button checks this to tell that nothing was
	 * picked.
	 */
	private String m_lon = "";
	private String m_lat = "";
	private String m_adminCode = "";

	private DialogDiquSelect.OnDiquSelectListener m_diquSelectListener = new DialogDiquSelect.OnDiquSelectListener()
	{
		public void OnDiquSelectOk(int from, int admincode, int userAdminCode, String lon, String lat, String strSheng, String strDi, String strXian)
		{
			// The label shows the three names joined by hyphens and a space before the
			// coordinates, and the numeric admin code is kept as text.
			setPoint(lon, lat, String.valueOf(admincode), strSheng + "-" + strDi + "-" + strXian + " ");
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mapitemizedoverlay);

		findViewById(R.id.bt_group_left).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.bt_group_right).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (m_lon.equals(""))
				{
					Toast.makeText(MapItemizedOverlay.this, R.string.string_tips_location_select_novalue, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent data = new Intent();
				data.putExtra("lon", m_lon);
				data.putExtra("lat", m_lat);
				data.putExtra("adminname", m_adminCode);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		findViewById(R.id.btnCurrentLocation).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				UserConfigPreferences prefs = TuiTuiMainActivity.m_userPreference;
				// A saved longitude whose value reads as 0 is taken as no location fix. A device
				// point gets admin code "", so the result's adminname is then "".
				if (CommonFunc.getDoubleValue(prefs.m_cur_longitude) == 0)
					Toast.makeText(MapItemizedOverlay.this, R.string.string_tips_location_no_open, Toast.LENGTH_SHORT).show();
				else
					setPoint(prefs.m_cur_longitude, prefs.m_cur_latitude, "", "");
			}
		});
		findViewById(R.id.btnSetLocation).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				new DialogDiquSelect().openDiquDialog(MapItemizedOverlay.this, 0, m_diquSelectListener);
			}
		});
	}

	/**
	 * Setting the fields and the label together keeps what is shown equal to what the right button
	 * returns.
	 */
	private void setPoint(String lon, String lat, String adminCode, String place)
	{
		m_lon = lon;
		m_lat = lat;
		m_adminCode = adminCode;
		((TextView) findViewById(R.id.locationContent)).setText(place + lon + "," + lat);
	}
}
