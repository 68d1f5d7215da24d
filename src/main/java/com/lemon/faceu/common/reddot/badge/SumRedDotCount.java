/*
 * Adds the integer values of a list of RedDotItem objects into one badge count.
 */
package com.lemon.faceu.common.reddot.badge;

import com.lemon.faceu.common.reddot.RedDotCalculator;
import com.lemon.faceu.common.reddot.RedDotItem;

import java.util.Iterator;
import java.util.List;

public class SumRedDotCount implements RedDotCalculator {

    public SumRedDotCount() {
    }

    /**
     * Raw-typed entry point; every element must be a RedDotItem, or the cast in sumCounts throws
     * ClassCastException.
     */
    @Override
    public Object sum(List sources) {
        return sumCounts(sources);
    }

    public Integer sumCounts(List<RedDotItem> sourceList) {
        int sum = 0;

        Object countItem;
        Iterator it = sourceList.iterator();
        while (it.hasNext()) {
            RedDotItem item = (RedDotItem) it.next();
            countItem = item.getValue();
            // missing or non-integer values count as zero
            countItem = countItem == null ? 0 : countItem;
            countItem = countItem instanceof Integer ? countItem: 0;
            // For example, values 2, null, a string and 3 give 5, and an empty list gives 0.
            sum +=(Integer)countItem;
        }
        return sum;
    }
}
