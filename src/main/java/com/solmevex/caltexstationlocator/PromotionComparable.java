/*
 * Sorts promotions by comparing their startDateTime strings as text, in reverse order.
 */
package com.solmevex.caltexstationlocator;

import java.util.Comparator;

// Orders promotions by start date/time, latest first.
public class PromotionComparable implements Comparator<Promotion>
{
    @Override
    public int compare(Promotion left, Promotion right) {

        // -1 is kept when left is greater, so left "B" and right "A" puts left first.
        int result = -1;

        if (left.getStartDateTime().compareTo(right.getStartDateTime()) < 0)
            result = 1;
        else if (left.getStartDateTime().compareTo(right.getStartDateTime()) == 0)
            result = 0;

        return result;

    }
}
