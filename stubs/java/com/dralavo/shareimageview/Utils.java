/*
 * Replacement for the maker's editor library (com.dralavo.shareimageview), which no registry
 * serves: the members the app calls, written for it here.
 */
package com.dralavo.shareimageview;

import java.util.Random;

public class Utils {

    private static final Random random = new Random();

    /**
     * A random int from 0 to range - 1.
     */
    public static int randomInt(int range) {
        return random.nextInt(range);
    }
}
