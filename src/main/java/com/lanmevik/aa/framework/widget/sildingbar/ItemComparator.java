/*
 * Orders SortModel items by sort letter: "@" comes before and "#" after any other letter, and the
 * rest follow String.compareTo. Arguments that are not SortModel fail the casts.
 */
package com.lanmevik.aa.framework.widget.sildingbar;

import java.util.Comparator;

public class ItemComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        SortModel model1 = (SortModel) lhs;
        SortModel model2 = (SortModel) rhs;

        return compareSortModels(model1, model2);
    }

    public int compareSortModels(SortModel model1, SortModel model2) {
        if (model1.getSortLetter().equals(model2.getSortLetter())) {
            return 0;
        }
        if (model1.getSortLetter().equals("@") || model2.getSortLetter().equals("#")) {
            return -1;
        }
        if (model1.getSortLetter().equals("#") || model2.getSortLetter().equals("@")) {
            return 1;
        }
        return model1.getSortLetter().compareTo(model2.getSortLetter());
    }
}
