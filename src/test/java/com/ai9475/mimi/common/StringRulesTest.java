/*
 * Checks the string helpers in StringUtils and the lookup tables in MimiConfigData as plain JUnit
 * with no Android runner, building friendly_time inputs relative to the current clock.
 */
package com.ai9475.mimi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ai9475.mimi.bean.Pair;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class StringRulesTest {

	/**
	 * Formats the current time minus millis in the same yyyy-MM-dd HH:mm:ss pattern that
	 * friendly_time parses.
	 */
	private static String ago(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - millis));
	}

	@Test
	public void friendlyTimeBranches() {
		// Twenty seconds ago still reads as one minute; two and five days ago pick the
		// day-before-yesterday and n-days branches; a distant date falls back to its date part;
		// and unparseable text gives Unknown.
		assertEquals("1分钟前", StringUtils.friendly_time(ago(20 * 1000L)));
		assertEquals("前天", StringUtils.friendly_time(ago(2 * 86400000L)));
		assertEquals("5天前", StringUtils.friendly_time(ago(5 * 86400000L)));
		assertEquals("2014-03-12", StringUtils.friendly_time("2014-03-12 10:00:00"));
		assertEquals("Unknown", StringUtils.friendly_time("not a date"));
	}

	@Test
	public void userTagsParseFromNameIdPairs() {
		// Entries are name:id pairs split by commas. The empty entry and the one with no colon are
		// dropped, and a non-numeric id gives key 0, which leaves two pairs.
		List<Pair> tags = StringUtils.getUserTagPairListByStr("爱情:3,,坏,工作:x");
		assertEquals(2, tags.size());
		assertEquals(3, tags.get(0).getKey());
		assertEquals("爱情", tags.get(0).getValue());
		assertEquals(0, tags.get(1).getKey());
		assertEquals("爱情 工作", StringUtils.getUserTagsStrByStr("爱情:3,工作:5", " "));
		assertEquals("", StringUtils.getUserTagsStrByStr("", " "));
	}

	@Test
	public void textIsCutByWidthAndTagsCounted() {
		assertEquals("短", StringUtils.subTextString("短", 10));
		// The width counts a CJK character as two, so a width of 8 keeps four of them, or eight
		// ASCII letters, before the ellipsis is added.
		assertEquals("秘密秘密...", StringUtils.subTextString("秘密秘密秘密秘密", 8));
		assertEquals("abcdefgh...", StringUtils.subTextString("abcdefghijklmnop", 8));
		// Empty pieces from leading, trailing or repeated separators are not counted.
		assertEquals(3, StringUtils.getStrHaveTagsNumber(" a b c ", " "));
		assertEquals(0, StringUtils.getStrHaveTagsNumber("", " "));
	}

	@Test
	public void configLookupsByNameAndKey() {
		MimiConfigData config = new MimiConfigData();
		// An unknown id gives an empty name, an unknown name gives null, and a null table gives an
		// empty string.
		assertEquals("爱情", config.getCateNameByCateId(13));
		assertEquals("", config.getCateNameByCateId(99));
		assertEquals(100, MimiConfigData.getPairByName(MimiConfigData.mimiCateArr, "其它").getKey());
		assertNull(MimiConfigData.getPairByName(MimiConfigData.sexArr, "未知"));
		assertEquals("25岁", MimiConfigData.getPairNameByIndex(MimiConfigData.currentAgeArr, 25));
		assertEquals("", MimiConfigData.getPairNameByIndex(null, 1));
		assertNull(config.getAuditPair(0));
	}
}
