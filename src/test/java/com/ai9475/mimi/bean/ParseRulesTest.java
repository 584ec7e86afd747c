/*
 * Feeds hand-written XML to the bean parsers as in-memory UTF-8 streams and checks which elements
 * they take. Items are read only from item elements and the result fields from outside them. The
 * succeed type must match exactly, each user name field fills in for the other, and malformed XML
 * surfaces as an AppException of TYPE_XML.
 */
package com.ai9475.mimi.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai9475.mimi.AppException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseRulesTest {

	private static InputStream xml(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void listTakesItemsOnlyFromItemElements() throws Exception {
		// The id 4 after the item lies outside any item, so it must not become a second mimi;
		// catalog 4 and dataCount 7 are read from the top level.
		MimiList list = MimiList.parse(xml("<mimi><type>succeed</type><catalog>4</catalog><pageSize>1</pageSize>"
				+ "<dataCount>7</dataCount><item><id>3</id><title>一</title></item><id>4</id></mimi>"));
		assertEquals(1, list.getMimilist().size());
		assertEquals(3, list.getMimilist().get(0).getId());
		assertEquals("一", list.getMimilist().get(0).getTitle());
		assertEquals(4, list.getCatalog());
		assertEquals(7, list.getDataCount());
		assertTrue(list.getResult().OK());
	}

	@Test
	public void singleItemKeepsTheResultThatComesBeforeIt() throws Exception {
		// The type and info come before the item, and both parsers must keep them after reading
		// the item's own fields.
		String doc = "<mimi><type>succeed</type><info>好</info><item><id>3</id><content>一</content></item></mimi>";
		Comment comment = Comment.parse(xml(doc));
		assertEquals(3, comment.getId());
		assertTrue(comment.getResult().OK());
		MimiAndComment mine = MimiAndComment.parse(xml(doc));
		assertEquals(3, mine.getId());
		assertEquals("好", mine.getResult().getInfo());
	}

	@Test
	public void resultIsOkOnlyForExactSucceed() throws Exception {
		assertTrue(Result.parse(xml("<r><type>succeed</type><info>好</info></r>")).OK());
		assertFalse(Result.parse(xml("<r><type>error</type><info>错</info></r>")).OK());
		// Whitespace around succeed is not trimmed, so that case fails; a Result that was never
		// parsed is not OK either.
		assertFalse(Result.parse(xml("<r><type> succeed </type></r>")).OK());
		assertFalse(new Result().OK());
	}

	@Test
	public void userNamesStandInForEachOther() throws Exception {
		// Either name alone fills the other: a username alone is copied to the nickname, and a
		// nickname alone to the username.
		User user = User.parse(xml("<u><type>succeed</type><username>amy</username></u>"));
		assertEquals("amy", user.getNickname());
		user = User.parse(xml("<u><type>succeed</type><nickname>小美</nickname></u>"));
		assertEquals("小美", user.getUsername());
	}

	@Test
	public void malformedDocumentBecomesAppException() throws Exception {
		try {
			// The item is closed with a mismatched tag, and the parser's error must come out as an
			// AppException of TYPE_XML.
			CommentList.parse(xml("<comments><item><id>1</id></comment>"));
			fail();
		} catch (AppException e) {
			assertEquals(AppException.TYPE_XML, e.getType());
		}
	}
}
