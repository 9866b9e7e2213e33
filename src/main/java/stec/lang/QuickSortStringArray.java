/*
 * Sorts String arrays in place by filling in QuickSort's hooks with array casts, using either a
 * case-sensitive or a lower-cased comparison.
 */
package stec.lang;

public final class QuickSortStringArray extends QuickSort {
	/**
	 * Each public sort sets this before delegating, and compare reads it throughout that sort, so
	 * one instance runs one mode at a time.
	 */
	boolean ignoreCase;
	public final String[] sort(String[] array) {
		ignoreCase=false;
		return (String[])super.sort(array);
	}
	public final String[] sortIgnoreCase(String[] array) {
		ignoreCase=true;
		return (String[])super.sort(array);

	}
	public final int compare(Object object1,Object object2) {
		if (ignoreCase)
			return ((String)object1).toLowerCase().compareTo(((String)object2).toLowerCase());
		return ((String)object1).compareTo((String)object2);
	}
	public final int count(Object objects) {
		return ((String[])objects).length;
	}
	public final Object extract(Object objects,int index) {
		return ((String[])objects)[index];
	}
	public final void replace(Object objects,int index,Object object) {
		((String[])objects)[index]=(String)object;
	}
}
