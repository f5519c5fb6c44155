package app.obdato;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * User settings kept in SharedPreferences. The public fields are loaded once in the constructor;
 * strings are "" until known.
 */
public class UserConfigPreferences {
	private static final String PREFS_NAME 		= "obdato_config";
	private static final String KEY_USERID 		= "userid";
	private static final String KEY_PASSWORD 	= "password_taken";
	private static final String KEY_LONGITUDE 	= "cur_longitude";
	private static final String KEY_LATITUDE 	= "cur_latitude";
	private static final String KEY_PHONE_LOG 	= "phone_log";

	public String 	m_userid 				= "";
	public String 	m_password_taken 		= "";
	public String 	m_cur_longitude 		= "";
	public String 	m_cur_latitude 			= "";
	/**
	 * Number of fetched nearby notes kept by NoticeDatabase.tribeinfo_deleteOldTribeinfo.
	 */
	public int 		m_max_tribenearby_num 	= 500;

	private final Context 			m_context;
	private final SharedPreferences m_prefs;

	public UserConfigPreferences(Context context) {
		m_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		m_prefs = m_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		m_userid = m_prefs.getString(KEY_USERID, "");
		m_password_taken = m_prefs.getString(KEY_PASSWORD, "");
		m_cur_longitude = m_prefs.getString(KEY_LONGITUDE, "");
		m_cur_latitude = m_prefs.getString(KEY_LATITUDE, "");
	}

	private static String str(String value) {
		return value == null ? "" : value;
	}

	public void setCurrentLocation(String lon, String lat) {
		m_cur_longitude = str(lon);
		m_cur_latitude = str(lat);
		m_prefs.edit().putString(KEY_LONGITUDE, m_cur_longitude).putString(KEY_LATITUDE, m_cur_latitude).apply();
	}

	/**
	 * Returns the image cache directory, created if missing. The path ends in "/" so a file name
	 * can be appended directly.
	 */
	public String getCacheDataDir() {
		File dir = new File(m_context.getCacheDir(), "images");
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * Appends one line "type,id,time,lon,lat" to the kept phone log.
	 */
	public synchronized void addPhoneLogItem(int type, int id, long time, String lon, String lat) {
		String line = type + "," + id + "," + time + "," + str(lon) + "," + str(lat) + "\n";
		m_prefs.edit().putString(KEY_PHONE_LOG, getPhoneLog() + line).apply();
	}

	/**
	 * Returns the kept phone log, "" when empty.
	 */
	public synchronized String getPhoneLog() {
		return m_prefs.getString(KEY_PHONE_LOG, "");
	}

	/**
	 * Removes sentLog from the front of the kept log, so lines added after it was read stay. Does
	 * nothing when the kept log no longer starts with it.
	 */
	public synchronized void clearPhoneLog(String sentLog) {
		String log = getPhoneLog();
		if (sentLog != null && sentLog.length() > 0 && log.startsWith(sentLog)) {
			m_prefs.edit().putString(KEY_PHONE_LOG, log.substring(sentLog.length())).apply();
		}
	}

	/**
	 * Drops the phone log and the saved location, and with bClearCache also the files in
	 * getCacheDataDir(). The user id and session stay.
	 */
	public synchronized void deleteMysoftStage(boolean bClearCache) {
		m_cur_longitude = "";
		m_cur_latitude = "";
		m_prefs.edit().remove(KEY_PHONE_LOG).remove(KEY_LONGITUDE).remove(KEY_LATITUDE).apply();
		if (bClearCache) {
			File[] files = new File(getCacheDataDir()).listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isFile()) {
						f.delete();
					}
				}
			}
		}
	}
}
