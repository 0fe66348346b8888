/*
 * Holds distinct ints in an array that doubles when full. add rejects values already present by
 * sorting the used prefix and then binary-searching it. Because of that sort, the order seen
 * through get(index) can change after later adds.
 */
package com.ixvavik.boss.item;

import java.util.Arrays;

public class ExpandingList
{
	private int mIndex = 0;
	private int[] mValues;
	
	public ExpandingList(int startSize)
	{
		mValues = new int[startSize];
	}
	
	public ExpandingList()
	{
		this(8);
	}

	public boolean add(int value)
	{
		boolean added = false;
		
		// the binary search needs the used range sorted
		Arrays.sort(mValues, 0, mIndex);
		if (Arrays.binarySearch(mValues, 0, mIndex, value) < 0)
		{
			if (mIndex == mValues.length)
			{
				mValues = Arrays.copyOf(mValues, mValues.length * 2);
			}
			
			mValues[mIndex++] = value;
			added = true;
		}
		
		return added;
	}
	
	public int count()
	{
		return mIndex;
	}
	
	public int get(int index)
	{
		return mValues[index];
	}

	@Override
	public String toString()
	{
		return super.toString() + " [" + mIndex + "] " + Arrays.toString(mValues);
	}
}
