/*
 * Point helpers. One rotates a semicolon list of integer "x,y" pairs. Another converts GPS
 * coordinates to Baidu's system through one lazily created converter. Others parse coordinates
 * scaled by a million and keep per-terminal timestamps from going backwards. The converter and the
 * times map are static and shared by all callers.
 */
package com.gardenor.location.utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.HashMap;

public class MapUtils
{
	private static CoordinateConverter converter = null;
	private static HashMap<String, String> times = new HashMap<String, String>();

	public static String sort(String desc)
	{
		String[] split = desc.split(";");
		int[] sum = new int[split.length];
		for (int i = 0; i < split.length; i++)
		{
			String[] latLng = split[i].split(",");
			sum[i] = Integer.parseInt(latLng[0]) + Integer.parseInt(latLng[1]);
		}
		// min ends at the first pair with the smallest x+y, since a tie keeps the earlier index.
		int min = 0;
		for (int i = 1; i < sum.length; i++)
		{
			if (sum[min] <= sum[i])
			{
				continue;
			} else
			{
				min = i;
			}
		}

		if (min != 0)
		{
			StringBuilder sb = new StringBuilder();
			// Rotates the list so it starts at min: with four pairs and min 2, the order is 2, 3,
			// 0, and then 1 is appended without a trailing semicolon.
			for (int i = min; i < min + split.length - 1; i++)
			{
				sb.append(split[i % split.length]).append(";");
			}

			sb.append(split[min - 1]);
			desc = sb.toString();
		}

		return desc;
	}

	public static LatLng baiduLatLng(LatLng sourceLatLng)
	{
		if (converter == null)
		{
			converter = new CoordinateConverter();
			converter.from(CoordinateConverter.CoordType.GPS);
		}

		return converter.coord(sourceLatLng).convert();
	}

	public static LatLng LatLng(String sourceLatLng)
	{
		String[] latlngs = sourceLatLng.split(",");
		// For example, "1500000,2500000" gives latitude 1.5 and longitude 2.5.
		return new LatLng(Double.parseDouble(latlngs[0]) / 1000000, Double.parseDouble(latlngs[1]) / 1000000);
	}

	public static String getDateTime(String userterminalid, String currentDateTime)
	{
		String oldDatetime = times.get(userterminalid);
		if (oldDatetime != null)
		{
			try
			{
				long current = Long.parseLong(currentDateTime);
				long old = Long.parseLong(oldDatetime);
				// A new value smaller than the stored one is replaced by the stored one; values
				// that don't parse skip this check and are stored as given.
				if (current < old)
				{
					currentDateTime = oldDatetime;
				}
			} catch (Exception e)
			{
			}
		}
		times.put(userterminalid, currentDateTime);
		return currentDateTime;
	}
}
