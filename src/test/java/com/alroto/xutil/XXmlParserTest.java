/*
 * Tests XXmlParser on inline XML with row as the record element. With true as the third argument,
 * a row's child elements become one record's fields and elements outside the rows become other
 * values of the list. With false, each row start begins a record, and a row's own text is stored
 * under the row's name.
 */
package com.alroto.xutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XXmlParserTest
{
	@Test public void recordsUnderTheRootAndOtherValues()
	{
		XResultList list = new XXmlParser("<r><count>2</count><row><id>1</id><name>a</name></row>"
				+ "<row><id>2</id></row><page>1</page></r>", "row", true).getResultList();
		assertEquals(2, list.size());
		assertEquals("1", list.get(0).get("id"));
		assertEquals("a", list.get(0).get("name"));
		assertEquals("2", list.get(1).get("id"));
		// A child that a record lacks reads back as null.
		assertNull(list.get(1).get("name"));
		assertEquals("2", list.getOtherValue("count"));
		assertEquals("1", list.getOtherValue("page"));
	}

	@Test public void withoutChildRootsEachRootStartIsARecord()
	{
		XResultList list = new XXmlParser("<r><row>a</row><row>b</row><row><id>3</id></row></r>", "row", false)
				.getResultList();
		assertEquals(3, list.size());
		assertEquals("a", list.get(0).get("row"));
		assertEquals("b", list.get(1).get("row"));
		// A row with a child stores that child's text under the child's name.
		assertEquals("3", list.get(2).get("id"));
	}
}
