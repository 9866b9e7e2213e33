/*
 * Reads delimited strings field by field: dcount gives the number of fields that a delimiter
 * separates, and extract gives one field, counted from 0.
 */
package stec.lang;

public final class DString {
	/**
	 * "S-1-5" with '-' has three fields; a null string has none, and an empty one has one.
	 */
	public static final int dcount(String s,char delimiter) {
		if (s==null)
			return 0;
		int count=1;
		for (int i=s.indexOf(delimiter); i>=0; i=s.indexOf(delimiter,i+1))
			count++;
		return count;
	}

	/**
	 * Returns null when the string has no field of that index.
	 */
	public static final String extract(String s,char delimiter,int index) {
		if (s==null || index<0)
			return null;
		int start=0;
		for (int i=0; i<index; i++) {
			start=s.indexOf(delimiter,start)+1;
			if (start==0)
				return null;
		}
		int end=s.indexOf(delimiter,start);
		return s.substring(start,end<0?s.length():end);
	}
}
