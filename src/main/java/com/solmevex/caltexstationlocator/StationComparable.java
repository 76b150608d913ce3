/*
 * Sorts stations by distanceFromUser ascending, nearest first, returning -1, 0 or 1.
 */
package com.solmevex.caltexstationlocator;

import java.util.Comparator;

public class StationComparable implements Comparator<Station> {

    @Override
    public int compare(Station left, Station right) {

        return left.getDistanceFromUser() < right.getDistanceFromUser() ? -1 : left.getDistanceFromUser() == right.getDistanceFromUser() ? 0 : 1;

    }

}
