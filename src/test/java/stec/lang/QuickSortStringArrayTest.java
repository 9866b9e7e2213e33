/*
 * Checks both orders on the same four words: sort puts every capitalised word before the
 * lower-case ones, as plain string comparison does, while sortIgnoreCase interleaves them
 * alphabetically.
 */
package stec.lang;

import static org.junit.Assert.*;

import org.junit.Test;

public class QuickSortStringArrayTest {
	@Test
	public void sortsCaseSensitiveOrNot() {
		QuickSortStringArray sorter=new QuickSortStringArray();
		assertArrayEquals(new String[] {"Banana","Cherry","apple","date"},
			sorter.sort(new String[] {"date","apple","Cherry","Banana"}));
		assertArrayEquals(new String[] {"apple","Banana","Cherry","date"},
			sorter.sortIgnoreCase(new String[] {"date","apple","Cherry","Banana"}));
	}
}
