package ece.tool;

import android.util.Log;

public class Tools
{
	public static void log(String msg)
	{
		Log.d("obdato", msg);
	}
}
