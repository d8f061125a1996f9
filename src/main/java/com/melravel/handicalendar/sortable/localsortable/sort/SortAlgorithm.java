/*
 * Builds and adjusts string sort keys from the characters '!' to '}' so that items can be ordered
 * by plain string comparison. getStartSortOrder gives a first key. calculateSortOrderAfter and
 * calculateSortOrderBefore move a key up or down by one character through a recursive helper.
 * calculateSortOrderBetween finds a key strictly between two others by averaging characters. Each
 * result is checked with CbAssert against the order it is meant to have.
 */
package com.melravel.handicalendar.sortable.localsortable.sort;

import com.melravel.handicalendar.common.utils.CbAssert;

public class SortAlgorithm {

    private static final char START_CHAR = '!';
    private static final char END_CHAR = '}';

    public static String getStartSortOrder() {
        // The midpoint of the range: ('!' 33 + '}' 125) / 2 = 79, which is 'O', so there is room
        // on both sides.
        return String.valueOf((char) ((START_CHAR + END_CHAR) / 2));
    }

    public static String calculateSortOrderAfter(String sortOrder) {
        return calculateNextSortOrder(sortOrder, 1);
    }

    public static String calculateSortOrderBefore(String sortOrder) {
        return calculateNextSortOrder(sortOrder, -1);
    }

    public static String calculateSortOrderBetween(String previousSortOrder, String nextSortOrder) {
            
        // The swap means argument order does not matter; equal inputs are not swapped, have no key
        // strictly between them, and fail the check below.
        if (previousSortOrder.compareTo(nextSortOrder) > 0) { // If prev and next are in wrong order: switch them
            String tempValue = previousSortOrder;
            previousSortOrder = nextSortOrder;
            nextSortOrder = tempValue;
        }
        
        StringBuilder sortOrderBuilder = new StringBuilder();
        int maxSize = Math.max(previousSortOrder.length(), nextSortOrder.length());
        // One extra position past the longer string is tried, where padding with '!' and '}'
        // always leaves room for a mean. For example, "O" and "P": position 0 has a difference of
        // 1, so 'O' is copied; position 1 compares '!' with '}' and appends 'O', giving "OO".
        for (int i = 0; i < maxSize + 1; i++) {
            
            char previousChar;
            if (previousSortOrder.length() > i)
                previousChar = previousSortOrder.charAt(i);
            else
                previousChar = START_CHAR;
            
            char nextChar;
            if (nextSortOrder.length() > i)
                nextChar = nextSortOrder.charAt(i);
            else
                nextChar = END_CHAR;
            
            // If the difference is bigger than 1: Add the mean char and break
            int diff = nextChar - previousChar;
            if (diff > 1) {
                char meanChar = (char) ((previousChar + nextChar) / 2);
                sortOrderBuilder.append(meanChar);
                break;
            } else {
                // When the two characters differ by at most one, the lower key's character is kept
                // and the search moves on to the next position.
                sortOrderBuilder.append(previousChar);
            }
        }
        
        String result = sortOrderBuilder.toString();
        CbAssert.isFalse(result.compareTo(previousSortOrder) <= 0 || result.compareTo(nextSortOrder) >= 0,
                "calculateSortOrderBetween: Failed to find a sort order between: " + previousSortOrder + " and " + nextSortOrder +
                " Found sort order: "+ result);
        return result;
    }


    /**
     * Works on a StringBuilder copy; the two checks afterwards confirm that the result moved in
     * the direction of step.
     */
    private static String calculateNextSortOrder(String sortOrder, int step) {
        CbAssert.isTrue(Math.abs(step) == 1, "SortAlgorithm: calculateNextSortOrder -> Step size has to be -1 or 1");
        StringBuilder sortOrderBuilder = new StringBuilder(sortOrder);
        recursivlyCalculateNextSortOrder(sortOrderBuilder, step);
        CbAssert.isFalse(step > 0 && sortOrderBuilder.toString().compareTo(sortOrder) <= 0, 
                "SortAlgorithm: calculateNextSortOrder -> The result is smaller or equals the previous sort order:\n"
                        + sortOrder + "\n#\n" + sortOrderBuilder.toString());
        CbAssert.isFalse(step < 0 && sortOrderBuilder.toString().compareTo(sortOrder) >= 0, 
                "SortAlgorithm: calculateNextSortOrder -> The result is larger or equals the previous sort order:\n"
                        + sortOrder + "\n#\n" + sortOrderBuilder.toString());
        return sortOrderBuilder.toString();
    }

    private static void recursivlyCalculateNextSortOrder(StringBuilder sortOrderBuilder, int step) {
        int sortOrderIndex = sortOrderBuilder.length() - 1;
        char lastChar = sortOrderBuilder.charAt(sortOrderIndex);
        char nextChar = (char) (lastChar + step);

        // Below the range: this is reached when stepping down from '"' or '!'. The last character
        // is dropped, and the step-0 call leaves the new last character as it is. For example, "O"
        // followed by '"' becomes "O", while a lone '"' becomes "!}", which still sorts below it.
        if (nextChar <= START_CHAR) {
            sortOrderBuilder.deleteCharAt(sortOrderIndex);
            if (sortOrderIndex == 0 || sortOrderBuilder.charAt(sortOrderIndex - 1) == START_CHAR) {
                sortOrderBuilder.append(START_CHAR).append(END_CHAR);
            } else {
                recursivlyCalculateNextSortOrder(sortOrderBuilder, 0);
            }

        } else if (nextChar > END_CHAR) {
            // Above the range happens only when stepping up from '}'. A preceding '!' is removed
            // and the '}' becomes '"', so "!}" turns into a single '"'. Otherwise '"' is appended,
            // so "}" becomes "}" followed by '"'.
            if (sortOrderIndex > 0 && sortOrderBuilder.charAt(sortOrderIndex - 1) == START_CHAR) {
                sortOrderBuilder.deleteCharAt(sortOrderIndex - 1).setCharAt(sortOrderIndex - 1, (char) (START_CHAR + 1));
            } else {
                sortOrderBuilder.append((char) (START_CHAR + 1));
            }

        } else {
            // The common case: the last character moves by one, so "O" becomes "P" going up or "N"
            // going down.
            sortOrderBuilder.setCharAt(sortOrderIndex, nextChar);
        }
    }
    
}
