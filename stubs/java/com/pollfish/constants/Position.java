// Stand-in for the Pollfish survey SDK, which is not rebuilt: called members only; no survey is ever available.
package com.pollfish.constants;

public enum Position {
	TOP_LEFT, BOTTOM_LEFT, TOP_RIGHT, BOTTOM_RIGHT, MIDDLE_LEFT, MIDDLE_RIGHT
}
