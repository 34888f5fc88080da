/*
 * Sorts items newest first: Long.compare receives the arguments swapped, so larger timestamps come
 * earlier.
 */
package com.gardavik.util;

import com.gardavik.venue.model.TimestampedItem;

import java.util.Comparator;

public final class ReverseTimeComparator implements Comparator<TimestampedItem> {
    @Override
    public int compare(TimestampedItem itemA, TimestampedItem itemB) {
        return Long.compare(itemB.getTimestamp(), itemA.getTimestamp());
    }
}
