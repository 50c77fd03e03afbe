package com.jalretor.homeblinddate.utils;

import static org.junit.Assert.assertEquals;

import com.jalretor.homeblinddate.bean.AreaSimpleInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the money, distance and area displays rest on. */
@RunWith(RobolectricTestRunner.class)
public class FormatRulesTest {

	@Test
	public void moneyShowsTwoDecimals() {
		assertEquals("12.50", NumberFormatUtil.numPoint2("12.5"));
		assertEquals("0.00", NumberFormatUtil.numPoint2("0"));
		assertEquals("", NumberFormatUtil.numPoint2("abc"));
	}

	@Test
	public void distanceCutsMetresAndRoundsKilometres() {
		assertEquals("356米", DistanceUtil.getDistance("356.8"));
		assertEquals("1.53公里", DistanceUtil.getDistance("1534"));
		assertEquals("1.00公里", DistanceUtil.getDistance("1000.0"));
	}

	@Test
	public void areasSortWithAtFirstAndHashLast() {
		List<AreaSimpleInfo> areas = new ArrayList<AreaSimpleInfo>();
		for (String letter : Arrays.asList("#", "Z", "@", "B", "A")) {
			AreaSimpleInfo info = new AreaSimpleInfo();
			info.setName_letter(letter);
			areas.add(info);
		}
		Collections.sort(areas, new PinyinComparator());
		StringBuilder order = new StringBuilder();
		for (AreaSimpleInfo info : areas) {
			order.append(info.getName_letter());
		}
		assertEquals("@ABZ#", order.toString());
	}
}
