/*
 * Holds one tribe info record as public mutable fields with no behavior. Strings default to "" and
 * numbers to 0, which the notice adapters treat as unset: they check tel, address and intro for
 * null or empty, and timestart for a positive value.
 */
package app.obdato;

public class TribeInfoItemBean {
	public 	int 		m_id = 0;
	
	public int 		m_tribeinfo_tribe_id = 0;
	public String 	m_tribeinfo_tribe_name = "";
	public String 	m_tribeinfo_tribe_icon = "";
	public String 	m_tribeinfo_tribe_intro = "";
	public int 		m_tribeinfo_member_chiefid = 0;
	public String 	m_tribeinfo_member_chiefname = "";
	public int 		m_tribeinfo_type = 0;
	public int 		m_tribeinfo_bclass = 0;
	public int 		m_tribeinfo_sclass = 0;
	public int 		m_tribeinfo_jointype = 0;
	public int 		m_tribeinfo_contenttype = 0;
	public String	m_tribeinfo_tel = "";
	public String 	m_tribeinfo_placeid = "";
	public String 	m_tribeinfo_address = "";
	public String 	m_tribeinfo_admincode = "";
	public String 	m_tribeinfo_lon = "";
	public String 	m_tribeinfo_lat = "";
	
	public String 	m_tribeinfo_placeid2 = "";
	/**
	 * Shown unconditionally by the adapters in the distance text view.
	 */
	public String 	m_tribeinfo_address2 = "";
	public String 	m_tribeinfo_admincode2 = "";
	public String 	m_tribeinfo_lon2 = "";
	public String 	m_tribeinfo_lat2 = "";
	public int 		m_tribeinfo_cate = 0;
	public String 	m_tribeinfo_price = "";
	public String 	m_tribeinfo_zuzhizhe = "";
	public String 	m_tribeinfo_jiabin = "";
	public String 	m_tribeinfo_other = "";
	/**
	 * Zero means no start time to the adapters; a positive value is passed to
	 * CommonFunc.getSimpleTimeString2 for display.
	 */
	public long 	m_tribeinfo_timestart = 0L;
	public long 	m_tribeinfo_timeend = 0L;
	public long 	m_update = 0L;
	public long 	m_create = 0L;	
	public String 	m_tribeinfo_temp = "";
	
	public TribeInfoItemBean() {
	}
}
