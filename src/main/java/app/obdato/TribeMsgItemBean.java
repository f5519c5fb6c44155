/*
 * Holds one tribe message as public mutable fields, plus static int codes for transfer status and
 * relay kind. Every instance starts with an empty media list, empty strings, zero counters and
 * status PUSH_STATUS_UNKNOWN.
 */
package app.obdato;

import java.util.ArrayList;

public class TribeMsgItemBean {
	/**
	 * Transfer states: 0 unknown, 1 to 6 for the download stages, 7 to 12 for the matching upload
	 * stages.
	 */
	public static int PUSH_STATUS_UNKNOWN 		= 0;	//未知
	public static int PUSH_STATUS_DOWNNEW 		= 1;	//未下载
	public static int PUSH_STATUS_DOWNING 		= 2;	//下载中
	public static int PUSH_STATUS_DOWNWAIT 		= 3;	//等待下载
	public static int PUSH_STATUS_DOWNSTOP 		= 4;	//中止下载
	public static int PUSH_STATUS_DOWNFAIL 		= 5;	//下载失败
	public static int PUSH_STATUS_DOWNSUCCESS 	= 6;	//下载成功
	public static int PUSH_STATUS_UPNEW 		= 7;	//未上传
	public static int PUSH_STATUS_UPLOADING 	= 8;	//上传中
	public static int PUSH_STATUS_UPWAIT 		= 9;	//等待上传
	public static int PUSH_STATUS_UPSTOP 		= 10;	//中止上传
	public static int PUSH_STATUS_UPFAIL 		= 11;	//上传失败
	public static int PUSH_STATUS_UPSUCCESS 	= 12;	//上传成功
	
	/**
	 * Relay kinds are listed out of numeric order: 3, relay reply, is declared after 4.
	 */
	public static int RELAY_STATUS_NO_RELAY_REPLY	= 0;	//0-帖子原创
	public static int RELAY_STATUS_REPLY 			= 1;	//1-帖子回复
	public static int RELAY_STATUS_RELAY 			= 2;	//2-帖子转播
	public static int RELAY_STATUS_LIKE 			= 4;	//4-帖子赞咪
	public static int RELAY_STATUS_RELAY_REPLY 		= 3;	//3-帖子转播回复
	
	/**
	 * Each instance gets its own empty list, so beans never share media entries.
	 */
	public ArrayList<MediaItemBean> 	m_mediaList 			= new ArrayList<MediaItemBean>();
	public 	int 		m_id 					= 0;
	public 	int 		m_member_to 			= 0;
	public 	String 		m_member_to_nick 		= "";
	public 	int 		m_member_from 			= 0;
	public 	String 		m_member_from_nick 		= "";
	public 	String 		m_member_from_icon 		= "";
	/**
	 * Initialized from the static code's value when the object is built, which is 0 unless that
	 * static field has been reassigned.
	 */
	public 	int 		m_status 				= PUSH_STATUS_UNKNOWN;
	public 	int 		m_broadcast_type 		= 0;
	public 	int 		m_conttype 				= 0;
	public	String		m_contid				= "";
	public	String		m_id_entity				= "";
	public	String		m_id_main				= "";
	public	String		m_id_reply				= "";
	public 	int 		m_abs 					= 0;
	public 	String		m_body 					= "";
	public 	String		m_imgfile 				= "";
	public 	String		m_mediafile 			= "";
	public 	String 		m_longitude 			= "";
	public 	String 		m_latitude 				= "";
	public 	int 		m_is_read 				= 0;
	public 	int 		m_is_relay 				= 0;
	public 	int 		m_media_type 			= 0;
	public 	int 		m_display_type 			= 0;
	public 	int 		m_like_count 			= 0;	
	public 	long 		m_update 				= 0L;
	public 	long 		m_create 				= 0L;	
	
	public 	int 		m_tribe_id 				= 0;
	public 	int 		m_tribe_type 			= 0;
	public 	String 		m_tribe_name 			= "";
	public 	String 		m_tribe_intro 			= "";
	public 	int 		m_member_chiefid 		= 0;
	public 	String 		m_member_chiefname 		= "";
	
	/**
	 * File name, media URL and media length are all kept as strings and start empty.
	 */
	public 	String 		strFileName 			= "";
	public 	String 		strMediaUrl 			= "";
	public 	String 		strMediaLength 			= "";
	
	public TribeMsgItemBean() {
	}
}
