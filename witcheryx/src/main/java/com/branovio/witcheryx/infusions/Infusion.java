/*
 * Enum of infusion kinds that keeps each constant's upper-case name and prints it with only the
 * first letter capitalised.
 */
package com.branovio.witcheryx.infusions;

public enum Infusion {
	
	MANIFESTATION("MANIFESTATION");
	
	private String s;
	
	Infusion(String name) {
		this.s = name;
	}
	
	public String getName() {
		return s;
	}
	
	public String toString() {
		return super.toString().substring(0, 1) + super.toString().substring(1).toLowerCase();
	}
	
}
