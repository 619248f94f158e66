/*
 * Orders elements by getTime, largest first: times 5 and 3 give -1, so 5 sorts first. Both
 * arguments are cast to LoginBeanGson, so any other runtime type throws ClassCastException.
 */
package com.lanredor.blinkp2p.model.util;

import com.lanredor.blinkp2p.model.values.LoginBeanGson;

import java.util.Comparator;

public class SortComparator<T>  implements Comparator<T>{

	@Override
	public int compare(T lhs, T rhs) {
		LoginBeanGson a=(LoginBeanGson) lhs;
		LoginBeanGson b=(LoginBeanGson) rhs;
		if (a.getTime() == b.getTime()) {
			return 0;
		}
		if ((a.getTime()-b.getTime())>=0) {
			return -1;
		}else {
			return 1;
		}
	}

}
