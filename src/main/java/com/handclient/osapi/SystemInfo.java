package com.handclient.osapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the config keys that the manifest holds as application meta-data.
 */
public class SystemInfo
{
	/** Returns 0 when the key is missing or cannot be read. */
	public static int getConfigKeyInfoInt(Context context, String key)
	{
		try
		{
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return (info.metaData == null) ? 0 : info.metaData.getInt(key, 0);
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
