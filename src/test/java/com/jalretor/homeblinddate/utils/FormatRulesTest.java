package com.jalretor.homeblinddate.utils;

import static org.junit.Assert.assertEquals;

import com.jalretor.homeblinddate.bean.AreaSimpleInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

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
	public void roundedMoneyReadsBackInACommaLocale() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals(2.46, NumberFormatUtil.numPoint2(2.456), 0);
			assertEquals(1.23, NumberFormatUtil.numPoint2NoRounded(1.239), 0);
			assertEquals(3.14f, NumberFormatUtil.Point2("3.14159"), 0);
		} finally {
			Locale.setDefault(locale);
		}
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
		for (String letter : Arrays.asList("#", "Z", "@", "B", "#", "A", "@")) {
			AreaSimpleInfo info = new AreaSimpleInfo();
			info.setId(areas.size());
			info.setName_letter(letter);
			areas.add(info);
		}
		Collections.sort(areas, new PinyinComparator());
		StringBuilder order = new StringBuilder();
		for (AreaSimpleInfo info : areas) {
			order.append(info.getName_letter()).append(info.getId());
		}
		// entries with the same letter keep their order
		assertEquals("@2@6A5B3Z1#0#4", order.toString());
	}
}
