package com.handclient.common;

/**
 * One entry of a picker list: a region (admin code and centre point) or a category (code or id).
 */
public class AddressItemBean
{
	public String strName = "";
	public int nAdmincode = 0;
	public String strLon = "";
	public String strLat = "";
	public String strValue = "";
}
