package app.obdato;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of tribe records (table tribeinfo) and member entries (table tuiyou). Column "id" is
 * the row id that read-back beans carry in m_id; every other column mirrors one bean field. Null
 * strings are stored as "". Values always go in as bound arguments.
 */
public class NoticeDatabase extends SQLiteOpenHelper {
	private static final String DB_NAME 		= "obdato_notice.db";
	private static final int 	DB_VERSION 		= 1;
	private static final String T_TRIBEINFO 	= "tribeinfo";
	private static final String T_TUIYOU 		= "tuiyou";
	/**
	 * Fetched notes carry update_time 0 and keep the server's order by row id; notes the user
	 * creates or saves carry the current time and come first.
	 */
	private static final String TRIBEINFO_ORDER = "update_time DESC, id ASC";

	public NoticeDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + T_TRIBEINFO + " (id INTEGER PRIMARY KEY AUTOINCREMENT"
				+ ", tribeinfo_tribe_id INTEGER, tribeinfo_tribe_name TEXT, tribeinfo_tribe_icon TEXT"
				+ ", tribeinfo_tribe_intro TEXT, tribeinfo_member_chiefid INTEGER, tribeinfo_member_chiefname TEXT"
				+ ", tribeinfo_type INTEGER, tribeinfo_bclass INTEGER, tribeinfo_sclass INTEGER"
				+ ", tribeinfo_jointype INTEGER, tribeinfo_contenttype INTEGER, tribeinfo_tel TEXT"
				+ ", tribeinfo_placeid TEXT, tribeinfo_address TEXT, tribeinfo_admincode TEXT"
				+ ", tribeinfo_lon TEXT, tribeinfo_lat TEXT, tribeinfo_placeid2 TEXT, tribeinfo_address2 TEXT"
				+ ", tribeinfo_admincode2 TEXT, tribeinfo_lon2 TEXT, tribeinfo_lat2 TEXT, tribeinfo_cate INTEGER"
				+ ", tribeinfo_price TEXT, tribeinfo_zuzhizhe TEXT, tribeinfo_jiabin TEXT, tribeinfo_other TEXT"
				+ ", tribeinfo_timestart INTEGER, tribeinfo_timeend INTEGER, update_time INTEGER"
				+ ", create_time INTEGER, tribeinfo_temp TEXT)");
		db.execSQL("CREATE INDEX tribeinfo_tribe_id_idx ON " + T_TRIBEINFO + " (tribeinfo_tribe_id)");
		db.execSQL("CREATE TABLE " + T_TUIYOU + " (id INTEGER PRIMARY KEY AUTOINCREMENT"
				+ ", member_id INTEGER, member_nick TEXT, member_icon TEXT, member_intro TEXT"
				+ ", is_add INTEGER, is_friend INTEGER, notice_num INTEGER"
				+ ", update_time INTEGER, create_time INTEGER)");
		db.execSQL("CREATE INDEX tuiyou_member_id_idx ON " + T_TUIYOU + " (member_id)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + T_TRIBEINFO);
		db.execSQL("DROP TABLE IF EXISTS " + T_TUIYOU);
		onCreate(db);
	}

	private static String str(String value) {
		return value == null ? "" : value;
	}

	private static String[] args(long value) {
		return new String[] { String.valueOf(value) };
	}

	// ---------------------------------------------------------------- tribeinfo

	private static ContentValues tribeinfoValues(TribeInfoItemBean item) {
		ContentValues v = new ContentValues();
		v.put("tribeinfo_tribe_id", item.m_tribeinfo_tribe_id);
		v.put("tribeinfo_tribe_name", str(item.m_tribeinfo_tribe_name));
		v.put("tribeinfo_tribe_icon", str(item.m_tribeinfo_tribe_icon));
		v.put("tribeinfo_tribe_intro", str(item.m_tribeinfo_tribe_intro));
		v.put("tribeinfo_member_chiefid", item.m_tribeinfo_member_chiefid);
		v.put("tribeinfo_member_chiefname", str(item.m_tribeinfo_member_chiefname));
		v.put("tribeinfo_type", item.m_tribeinfo_type);
		v.put("tribeinfo_bclass", item.m_tribeinfo_bclass);
		v.put("tribeinfo_sclass", item.m_tribeinfo_sclass);
		v.put("tribeinfo_jointype", item.m_tribeinfo_jointype);
		v.put("tribeinfo_contenttype", item.m_tribeinfo_contenttype);
		v.put("tribeinfo_tel", str(item.m_tribeinfo_tel));
		v.put("tribeinfo_placeid", str(item.m_tribeinfo_placeid));
		v.put("tribeinfo_address", str(item.m_tribeinfo_address));
		v.put("tribeinfo_admincode", str(item.m_tribeinfo_admincode));
		v.put("tribeinfo_lon", str(item.m_tribeinfo_lon));
		v.put("tribeinfo_lat", str(item.m_tribeinfo_lat));
		v.put("tribeinfo_placeid2", str(item.m_tribeinfo_placeid2));
		v.put("tribeinfo_address2", str(item.m_tribeinfo_address2));
		v.put("tribeinfo_admincode2", str(item.m_tribeinfo_admincode2));
		v.put("tribeinfo_lon2", str(item.m_tribeinfo_lon2));
		v.put("tribeinfo_lat2", str(item.m_tribeinfo_lat2));
		v.put("tribeinfo_cate", item.m_tribeinfo_cate);
		v.put("tribeinfo_price", str(item.m_tribeinfo_price));
		v.put("tribeinfo_zuzhizhe", str(item.m_tribeinfo_zuzhizhe));
		v.put("tribeinfo_jiabin", str(item.m_tribeinfo_jiabin));
		v.put("tribeinfo_other", str(item.m_tribeinfo_other));
		v.put("tribeinfo_timestart", item.m_tribeinfo_timestart);
		v.put("tribeinfo_timeend", item.m_tribeinfo_timeend);
		v.put("update_time", item.m_update);
		v.put("create_time", item.m_create);
		v.put("tribeinfo_temp", str(item.m_tribeinfo_temp));
		return v;
	}

	private static TribeInfoItemBean tribeinfoFromCursor(Cursor c) {
		TribeInfoItemBean item = new TribeInfoItemBean();
		item.m_id = c.getInt(c.getColumnIndexOrThrow("id"));
		item.m_tribeinfo_tribe_id = c.getInt(c.getColumnIndexOrThrow("tribeinfo_tribe_id"));
		item.m_tribeinfo_tribe_name = c.getString(c.getColumnIndexOrThrow("tribeinfo_tribe_name"));
		item.m_tribeinfo_tribe_icon = c.getString(c.getColumnIndexOrThrow("tribeinfo_tribe_icon"));
		item.m_tribeinfo_tribe_intro = c.getString(c.getColumnIndexOrThrow("tribeinfo_tribe_intro"));
		item.m_tribeinfo_member_chiefid = c.getInt(c.getColumnIndexOrThrow("tribeinfo_member_chiefid"));
		item.m_tribeinfo_member_chiefname = c.getString(c.getColumnIndexOrThrow("tribeinfo_member_chiefname"));
		item.m_tribeinfo_type = c.getInt(c.getColumnIndexOrThrow("tribeinfo_type"));
		item.m_tribeinfo_bclass = c.getInt(c.getColumnIndexOrThrow("tribeinfo_bclass"));
		item.m_tribeinfo_sclass = c.getInt(c.getColumnIndexOrThrow("tribeinfo_sclass"));
		item.m_tribeinfo_jointype = c.getInt(c.getColumnIndexOrThrow("tribeinfo_jointype"));
		item.m_tribeinfo_contenttype = c.getInt(c.getColumnIndexOrThrow("tribeinfo_contenttype"));
		item.m_tribeinfo_tel = c.getString(c.getColumnIndexOrThrow("tribeinfo_tel"));
		item.m_tribeinfo_placeid = c.getString(c.getColumnIndexOrThrow("tribeinfo_placeid"));
		item.m_tribeinfo_address = c.getString(c.getColumnIndexOrThrow("tribeinfo_address"));
		item.m_tribeinfo_admincode = c.getString(c.getColumnIndexOrThrow("tribeinfo_admincode"));
		item.m_tribeinfo_lon = c.getString(c.getColumnIndexOrThrow("tribeinfo_lon"));
		item.m_tribeinfo_lat = c.getString(c.getColumnIndexOrThrow("tribeinfo_lat"));
		item.m_tribeinfo_placeid2 = c.getString(c.getColumnIndexOrThrow("tribeinfo_placeid2"));
		item.m_tribeinfo_address2 = c.getString(c.getColumnIndexOrThrow("tribeinfo_address2"));
		item.m_tribeinfo_admincode2 = c.getString(c.getColumnIndexOrThrow("tribeinfo_admincode2"));
		item.m_tribeinfo_lon2 = c.getString(c.getColumnIndexOrThrow("tribeinfo_lon2"));
		item.m_tribeinfo_lat2 = c.getString(c.getColumnIndexOrThrow("tribeinfo_lat2"));
		item.m_tribeinfo_cate = c.getInt(c.getColumnIndexOrThrow("tribeinfo_cate"));
		item.m_tribeinfo_price = c.getString(c.getColumnIndexOrThrow("tribeinfo_price"));
		item.m_tribeinfo_zuzhizhe = c.getString(c.getColumnIndexOrThrow("tribeinfo_zuzhizhe"));
		item.m_tribeinfo_jiabin = c.getString(c.getColumnIndexOrThrow("tribeinfo_jiabin"));
		item.m_tribeinfo_other = c.getString(c.getColumnIndexOrThrow("tribeinfo_other"));
		item.m_tribeinfo_timestart = c.getLong(c.getColumnIndexOrThrow("tribeinfo_timestart"));
		item.m_tribeinfo_timeend = c.getLong(c.getColumnIndexOrThrow("tribeinfo_timeend"));
		item.m_update = c.getLong(c.getColumnIndexOrThrow("update_time"));
		item.m_create = c.getLong(c.getColumnIndexOrThrow("create_time"));
		item.m_tribeinfo_temp = c.getString(c.getColumnIndexOrThrow("tribeinfo_temp"));
		return item;
	}

	private List<TribeInfoItemBean> tribeinfoQuery(String selection, String[] selectionArgs) {
		List<TribeInfoItemBean> list = new ArrayList<TribeInfoItemBean>();
		Cursor c = getReadableDatabase().query(T_TRIBEINFO, null, selection, selectionArgs, null, null, TRIBEINFO_ORDER);
		try {
			while (c.moveToNext()) {
				list.add(tribeinfoFromCursor(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Returns the new row id, or -1 on failure.
	 */
	public long tribeinfo_create(TribeInfoItemBean item) {
		return getWritableDatabase().insert(T_TRIBEINFO, null, tribeinfoValues(item));
	}

	/**
	 * Overwrites every field but the row id of the rows with this tribe id, except that the join
	 * type and the update time never go down here: a saved note that is fetched again stays saved
	 * (tribeinfo_updateJoinType lowers the join type). A fetched note that stays unsaved with
	 * update time 0 is stored anew, at the end, so a fetch from another place shows in its order.
	 */
	public boolean tribeinfo_update(int tribeId, TribeInfoItemBean item) {
		ContentValues v = tribeinfoValues(item);
		TribeInfoItemBean old = tribeinfo_getByTribeinfoID(tribeId);
		if (old != null) {
			v.put("tribeinfo_jointype", Math.max(old.m_tribeinfo_jointype, item.m_tribeinfo_jointype));
			v.put("update_time", Math.max(old.m_update, item.m_update));
			if (v.getAsInteger("tribeinfo_jointype") != 2 && v.getAsLong("update_time") == 0) {
				SQLiteDatabase db = getWritableDatabase();
				db.beginTransaction();
				try {
					db.delete(T_TRIBEINFO, "tribeinfo_tribe_id=?", args(tribeId));
					boolean ok = db.insert(T_TRIBEINFO, null, v) != -1;
					db.setTransactionSuccessful();
					return ok;
				} finally {
					db.endTransaction();
				}
			}
		}
		return getWritableDatabase().update(T_TRIBEINFO, v, "tribeinfo_tribe_id=?", args(tribeId)) > 0;
	}

	/**
	 * id is the row id (m_id), not the tribe id.
	 */
	public boolean tribeinfo_updateJoinType(int id, int joinType) {
		ContentValues v = new ContentValues();
		v.put("tribeinfo_jointype", joinType);
		return getWritableDatabase().update(T_TRIBEINFO, v, "id=?", args(id)) > 0;
	}

	/**
	 * id is the row id (m_id), not the tribe id.
	 */
	public boolean tribeinfo_delete(int id) {
		return getWritableDatabase().delete(T_TRIBEINFO, "id=?", args(id)) > 0;
	}

	/**
	 * Returns null when no row has this tribe id.
	 */
	public TribeInfoItemBean tribeinfo_getByTribeinfoID(int tribeId) {
		List<TribeInfoItemBean> list = tribeinfoQuery("tribeinfo_tribe_id=?", args(tribeId));
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Keeps the newest maxNum prunable rows (by update time, then row id, descending) and deletes
	 * the rest. Favourites (join type 2) are not prunable and do not count towards maxNum unless
	 * bDeleteFave is true. Returns the number of rows deleted.
	 */
	public int tribeinfo_deleteOldTribeinfo(int maxNum, boolean bDeleteFave) {
		String where = bDeleteFave ? "" : " WHERE tribeinfo_jointype<>2";
		return getWritableDatabase().delete(T_TRIBEINFO, "id IN (SELECT id FROM " + T_TRIBEINFO + where
				+ " ORDER BY update_time DESC, id DESC LIMIT -1 OFFSET ?)", args(Math.max(maxNum, 0)));
	}

	public List<TribeInfoItemBean> tribeinfo_getByType(int type) {
		return tribeinfoQuery("tribeinfo_type=?", args(type));
	}

	public List<TribeInfoItemBean> tribeinfo_getByJoinType(int joinType) {
		return tribeinfoQuery("tribeinfo_jointype=?", args(joinType));
	}

	/**
	 * Empties both tables in one transaction. Returns false if that failed.
	 */
	public boolean deleteAllData() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			try {
				db.delete(T_TRIBEINFO, null, null);
				db.delete(T_TUIYOU, null, null);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// ---------------------------------------------------------------- tuiyou

	private static ContentValues tuiyouValues(TuiyouItemBean item) {
		ContentValues v = new ContentValues();
		v.put("member_id", item.m_member_id);
		v.put("member_nick", str(item.m_member_nick));
		v.put("member_icon", str(item.m_member_icon));
		v.put("member_intro", str(item.m_member_intro));
		v.put("is_add", item.m_is_add);
		v.put("is_friend", item.m_is_friend);
		v.put("notice_num", item.m_notice_num);
		v.put("update_time", item.m_update);
		v.put("create_time", item.m_create);
		return v;
	}

	/**
	 * Returns the new row id, or -1 on failure.
	 */
	public long tuiyou_create(TuiyouItemBean item) {
		return getWritableDatabase().insert(T_TUIYOU, null, tuiyouValues(item));
	}

	/**
	 * Overwrites every field but the row id of the rows with this member id.
	 */
	public boolean tuiyou_update(int memberId, TuiyouItemBean item) {
		return getWritableDatabase().update(T_TUIYOU, tuiyouValues(item), "member_id=?", args(memberId)) > 0;
	}

	/**
	 * Returns null when no row has this member id.
	 */
	public TuiyouItemBean tuiyou_getByTuiyouID(int memberId) {
		Cursor c = getReadableDatabase().query(T_TUIYOU, null, "member_id=?", args(memberId), null, null, "id ASC", "1");
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			return new TuiyouItemBean(c.getInt(c.getColumnIndexOrThrow("id"))
					, c.getInt(c.getColumnIndexOrThrow("member_id"))
					, c.getString(c.getColumnIndexOrThrow("member_nick"))
					, c.getString(c.getColumnIndexOrThrow("member_icon"))
					, c.getString(c.getColumnIndexOrThrow("member_intro"))
					, c.getInt(c.getColumnIndexOrThrow("is_add"))
					, c.getInt(c.getColumnIndexOrThrow("is_friend"))
					, c.getInt(c.getColumnIndexOrThrow("notice_num"))
					, c.getLong(c.getColumnIndexOrThrow("update_time"))
					, c.getLong(c.getColumnIndexOrThrow("create_time")));
		} finally {
			c.close();
		}
	}
}
