/*
 * Queues one GET request when created, with this activity as the receiver of the answer.
 * responseReceived parses the JSON into maps of name, intro and url and posts them to the handler.
 * The handler then either shows a failure toast or binds the list to the screen. A tap reads the
 * url from the same list by position.
 */
package app.obdato;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handclient.common.CommonFunc;
import com.handclient.common.ConstantDef;
import com.handclient.network.HttpConnector;
import com.handclient.network.HttpRequest;
import com.handclient.network.RequestJob;
import com.handclient.network.RequestManager;
import com.handclient.network.ResponseProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Recommended apps: the list the server names (name and intro); a tap opens the app's link.
 */
public class NoticeListAppTuiJianActivity extends ListActivity implements ResponseProcessor
{
	/**
	 * onListItemClick indexes this by row position, so it must be the very list handed to the
	 * adapter.
	 */
	private List<Map<String, String>> m_appList = new ArrayList<Map<String, String>>();

	public Handler m_myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Null means the status was not OK or parsing failed before any list was built. An OK
			// answer with no app_list arrives as an empty list, which shows no rows and no toast.
			if (msg.obj == null)
			{
				Toast.makeText(NoticeListAppTuiJianActivity.this, R.string.STRING_USER_GET_CONTENT_FAIL, Toast.LENGTH_SHORT).show();
				return;
			}
			m_appList = (List<Map<String, String>>) msg.obj;
			setListAdapter(new SimpleAdapter(NoticeListAppTuiJianActivity.this, m_appList, R.layout.content_list_item_tuijian,
					new String[] {"name", "intro"}, new int[] {R.id.content_item_title, R.id.content_item_intro}));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_apptuijian_listview);
		((TextView) findViewById(R.id.titleText)).setText(R.string.string_more_app_tuijian);
		findViewById(R.id.bt_group_left).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		HttpRequest request = new HttpRequest(ConstantDef.SERVICE_TUITUI_APPTUIJIAN_URL, "GET", null, null);
		RequestManager.getInstance(TuiTuiMainActivity.m_userPreference).addCommonRequest(new RequestJob(request, this, "APPTUIJIAN", 6));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The url is "" when the server entry had none, because the parser fills absent keys with
		// "".
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m_appList.get(position).get("url"))));
	}

	/** Hands the parsed list, or null on a failure, to the handler. */
	public boolean responseReceived(HttpConnector conn, Object data)
	{
		List<Map<String, String>> list = null;
		try
		{
			JSONObject json = new JSONObject(new String(conn.getResponseData(), "UTF-8"));
			// Any status other than OK leaves the list null, which the handler reports as a
			// failure.
			if (CommonFunc.getIntValue(json.getString("statuscode")) == ConstantDef.SERVERCODE_ALL_OK)
			{
				list = new ArrayList<Map<String, String>>();
				JSONArray apps = CommonFunc.getNodeJSonArray(json, "app_list");
				// Checking apps for null makes a missing array give an empty list instead of an
				// exception.
				for (int i = 0; apps != null && i < apps.length(); i++)
				{
					Map<String, String> app = new HashMap<String, String>();
					for (String key : new String[] {"name", "intro", "url"})
						app.put(key, apps.getJSONObject(i).optString(key));
					list.add(app);
				}
			}
		}
		catch (Exception e)
		{
			// If an exception occurs after the list was made, the rows built so far are still
			// sent.
			e.printStackTrace();
		}
		// The handler reads only obj, so a list, partial list or null always reaches it.
		m_myHandler.sendMessage(m_myHandler.obtainMessage(1, list));
		return true;
	}
}
