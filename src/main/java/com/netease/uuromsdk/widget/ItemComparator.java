/*
 * Orders ViewPager.ItemInfo objects by ascending position, with the raw compare casting both
 * arguments first.
 */
package com.netease.uuromsdk.widget;

import java.util.Comparator;

/**
 * Used internally to sort ItemInfo objects by position.
 */
final class ItemComparator implements Comparator {
    public int compareItems(ViewPager.ItemInfo lhs, ViewPager.ItemInfo rhs) {
        return lhs.position - rhs.position;
    }

	@Override
	public int compare(Object lhs, Object rhs) {
		// A ClassCastException is thrown if either argument is not an ItemInfo.
		return compareItems((ViewPager.ItemInfo)lhs, (ViewPager.ItemInfo)rhs);
	}
}
