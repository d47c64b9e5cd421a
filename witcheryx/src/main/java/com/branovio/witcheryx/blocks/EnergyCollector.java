/*
 * Declares an empty type with no fields or methods.
 */
package com.branovio.witcheryx.blocks;

public class EnergyCollector {
}
