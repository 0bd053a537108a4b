/*
 * Stand-in for the Play licensing library's Policy: the reasons a check can give.
 */
package com.google.android.vending.licensing;

public interface Policy {
    /** The licence server said this user holds no licence. */
    int NOT_LICENSED = 1;
    /** The licence server could not be reached; the app may ask again later. */
    int RETRY = 2;
}
