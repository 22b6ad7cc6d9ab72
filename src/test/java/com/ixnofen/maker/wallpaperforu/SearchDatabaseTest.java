/*
 * Each step opens a fresh SearchDatabase, so the list read back comes from storage rather than one
 * object's memory. The two inserted queries must return unchanged and in insertion order.
 */
package com.ixnofen.maker.wallpaperforu;

import static org.junit.Assert.assertEquals;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored queries the suggestion list shows. */
@RunWith(RobolectricTestRunner.class)
public class SearchDatabaseTest {

	@Test
	public void keepsQueriesAsTypedInOrderAcrossOpenings() {
		new SearchDatabase(RuntimeEnvironment.getApplication()).insertImageName("sea");
		// The quotes, semicolon and SQL words must be stored exactly as typed, without breaking or
		// altering the statement.
		new SearchDatabase(RuntimeEnvironment.getApplication()).insertImageName("it's \"sunny\"; DROP TABLE x");
		assertEquals(List.of("sea", "it's \"sunny\"; DROP TABLE x"),
				new SearchDatabase(RuntimeEnvironment.getApplication()).getAllImageName());
	}
}
