package com.zalteno.eform.base;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts a list with compare, calling onObjectSortStart on each object (with its index) before the
 * sort and onObjectSortFinished on each (with its new index) after it.
 */
public abstract class EmsSort<T> implements Comparator<T> 
{
	public abstract void onObjectSortStart(T aObj, int aIndex);
	
	public abstract void onObjectSortFinished(T aObj, int aIndex);
	
	public void sort(List<T> aList)
	{
		int size = aList.size();
		for (int i = 0; i < size; i++)
			onObjectSortStart(aList.get(i), i);
		Collections.sort(aList, this);
		for (int i = 0; i < size; i++)
			onObjectSortFinished(aList.get(i), i);
	}
}
