/*
 * Fetish kinds; toViewString title-cases names, e.g. SHRIEKING gives Shrieking.
 */
package com.branovio.witcheryx.fetishes;

public enum FetishType {
    SENTINEL, SHRIEKING, GHOST;

    public String toViewString() {
        return toString().substring( 0, 1 ) + toString().substring( 1 ).toLowerCase();
    }
}
