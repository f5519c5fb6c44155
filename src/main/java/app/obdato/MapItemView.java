package app.obdato;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows one note's place: its name, phone and coordinates from the intent's extras. The map itself
 * is not drawn: a plain placeholder stands where it would be.
 */
public class MapItemView extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mapitemview);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			((TextView) findViewById(R.id.titleText)).setText(extras.getString("displayname"));
			((TextView) findViewById(R.id.item_text)).setText(extras.getString("displayintro", "") + "\n"
					+ extras.getString("lon") + "," + extras.getString("lat"));
		}
		((Button) findViewById(R.id.bt_group_left)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
