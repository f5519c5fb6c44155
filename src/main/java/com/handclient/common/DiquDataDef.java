package com.handclient.common;

import java.util.Vector;

/**
 * A small region table (province, city, county with real admin codes and centre points) and a
 * two-level table of phone categories. Each load returns the children of the code given; code 0
 * gives the first level.
 */
public class DiquDataDef
{
	// code, parent code, name, lon, lat
	private static final String[][] DIQU = {
		{"440000", "0", "广东省", "113.2644", "23.1291"},
		{"440100", "440000", "广州市", "113.2644", "23.1291"},
		{"440104", "440100", "越秀区", "113.2668", "23.1289"},
		{"440106", "440100", "天河区", "113.3612", "23.1247"},
		{"440300", "440000", "深圳市", "114.0579", "22.5431"},
		{"440304", "440300", "福田区", "114.0556", "22.5213"},
		{"440305", "440300", "南山区", "113.9304", "22.5333"},
		{"330000", "0", "浙江省", "120.1536", "30.2875"},
		{"330100", "330000", "杭州市", "120.1551", "30.2741"},
		{"330102", "330100", "上城区", "120.1692", "30.2425"},
		{"330106", "330100", "西湖区", "120.1300", "30.2595"},
		{"330200", "330000", "宁波市", "121.5440", "29.8683"},
		{"330203", "330200", "海曙区", "121.5509", "29.8596"},
		{"330212", "330200", "鄞州区", "121.5470", "29.8170"},
		{"510000", "0", "四川省", "104.0657", "30.6595"},
		{"510100", "510000", "成都市", "104.0665", "30.5723"},
		{"510104", "510100", "锦江区", "104.0809", "30.6571"},
		{"510107", "510100", "武侯区", "104.0431", "30.6423"},
		{"510700", "510000", "绵阳市", "104.6796", "31.4675"},
		{"510703", "510700", "涪城区", "104.7570", "31.4555"},
		{"510704", "510700", "游仙区", "104.7661", "31.4737"},
	};

	private static final String[][] DIANHUA_FENLEI = {
		{"1", "0", "常用电话"},
		{"101", "1", "紧急服务"},
		{"102", "1", "快递服务"},
		{"103", "1", "银行服务"},
		{"2", "0", "生活服务"},
		{"201", "2", "订餐外卖"},
		{"202", "2", "家政维修"},
		{"203", "2", "出租车"},
	};

	public static Vector<AddressItemBean> loadSheng()
	{
		return children(DIQU, 0);
	}

	public static Vector<AddressItemBean> loadDi(int code)
	{
		return children(DIQU, code);
	}

	public static Vector<AddressItemBean> loadXian(int code)
	{
		return children(DIQU, code);
	}

	public static Vector<AddressItemBean> getDianHuaFenLei(int code)
	{
		return children(DIANHUA_FENLEI, code);
	}

	public static String[] getNameArray(Vector<AddressItemBean> list)
	{
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = list.get(i).strName;
		return names;
	}

	private static Vector<AddressItemBean> children(String[][] table, int code)
	{
		Vector<AddressItemBean> list = new Vector<AddressItemBean>();
		for (String[] row : table)
		{
			if (CommonFunc.getIntValue(row[1]) != code)
				continue;
			AddressItemBean item = new AddressItemBean();
			item.nAdmincode = CommonFunc.getIntValue(row[0]);
			item.strName = row[2];
			if (row.length > 3)
			{
				item.strLon = row[3];
				item.strLat = row[4];
			}
			list.add(item);
		}
		return list;
	}
}
