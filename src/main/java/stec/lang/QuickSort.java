/*
 * Generic in-place quicksort over any indexed container, reached only through four abstract hooks
 * that subclasses supply for comparing, counting, reading and writing elements. The public sort
 * returns null and containers of fewer than two elements unchanged, then the private recursive
 * sort partitions around the middle element.
 */
package stec.lang;

public abstract class QuickSort {
	public abstract int compare(Object object1,Object object2);
	public abstract int count(Object objects);
	public abstract Object extract(Object objects,int index);
	public abstract void replace(Object objects,int index,Object object);

	public Object sort(Object objects) {
		if (objects==null)
			return null;
		int count=count(objects);
		if (count<2)
			return objects;
		return sort(objects,0,count-1);
	}

	private Object sort(Object objects,int sOffset,int eOffset) {
		int i=sOffset,j=eOffset;
		// The pivot value is read once, so later swaps that move it don't change what the scans
		// compare against.
		Object mObject=extract(objects,(sOffset+eOffset)/2);
		while (true) {
			while (compare(extract(objects,i),mObject)<0) i++;
			while (compare(mObject,extract(objects,j))<0) j--;
			if (i<=j) {
				Object tObject=extract(objects,i); replace(objects,i,extract(objects,j)); replace(objects,j,tObject);
				i++; j--;
			}
			if (i>j)
				break;
		}
		if (sOffset<j)
			objects=sort(objects,sOffset,j);
		if (i<eOffset)
			objects=sort(objects,i,eOffset);
		return objects;
	}
}
