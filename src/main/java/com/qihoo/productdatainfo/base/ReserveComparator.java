/*
 * Sorts reserves by isReserve from high to low, so entries with a larger flag come first.
 */
package com.qihoo.productdatainfo.base;

import java.util.Comparator;

final class ReserveComparator implements Comparator<ReserveInfo> {
	@Override
	public int compare(ReserveInfo lhs, ReserveInfo rhs) {
		// descending by isReserve
		return rhs.isReserve - lhs.isReserve;
	}
}
