/*
 * Holds one member entry as public fields, built either empty through the no-argument constructor
 * or from ten values given in field order.
 */
package app.obdato;

public class TuiyouItemBean {
	public 	int 		m_id 				= 0;
	public 	int 		m_member_id 		= 0;
	public 	String 		m_member_nick 		= "";
	public 	String 		m_member_icon 		= "";
	public 	String 		m_member_intro 		= "";
	public 	int 		m_is_add 			= 0;
	public 	int 		m_is_friend 		= 0;
	public 	int 		m_notice_num 		= 0;
	public 	long 		m_update 			= 0L;
	public 	long 		m_create 			= 0L;	
	
	/**
	 * Reassigns the same defaults as the field initializers, so both paths give identical state.
	 */
	public TuiyouItemBean(){
		m_id 				= 0;
		m_member_id 		= 0;
		m_member_nick 		= "";
		m_member_icon 		= "";
		m_member_intro 		= "";
		m_is_add 			= 0;
		m_is_friend 		= 0;
		m_notice_num 		= 0;
		m_update 			= 0L;
		m_create 			= 0L;
	}
	
	/**
	 * Copies every argument as given with no checks; a null string is stored as null, replacing
	 * the "" default.
	 */
	public TuiyouItemBean(final int id, final int member_id, final String member_nick
			, final String member_icon, final String member_intro
			, final int is_add, final int is_friend, final int notice_num, final long update, final long create){
		m_id 				= id;
		m_member_id 		= member_id;
		m_member_nick 		= member_nick;
		m_member_icon 		= member_icon;
		m_member_intro 		= member_intro;
		m_is_add 			= is_add;
		m_is_friend 		= is_friend;
		m_notice_num 		= notice_num;
		m_update 			= update;
		m_create 			= create;
	}
}
