/*
 * Orders area entries by their name letter, placing "@" before all others, "#" after all others,
 * and the rest in String order.
 */
package com.jalretor.homeblinddate.utils;

import com.jalretor.homeblinddate.bean.AreaSimpleInfo;

import java.util.Comparator;

public class PinyinComparator implements Comparator<AreaSimpleInfo>
{
	@Override
	public int compare(AreaSimpleInfo o1, AreaSimpleInfo o2)
	{
		// Equal letters tie, which also stops two "@" or two "#" entries from being ranked against
		// each other.
		if (o1.getName_letter().equals(o2.getName_letter()))
		{
			return 0;
		}
		if (o1.getName_letter().equals("@") || o2.getName_letter().equals("#"))
		{
			return -1;
		}
		else if (o1.getName_letter().equals("#") || o2.getName_letter().equals("@"))
		{
			return 1;
		}
		else
		{
			return o1.getName_letter().compareTo(o2.getName_letter());
		}
	}

}
