/*
 * Holds a width and a height as public, mutable ints.
 */
package com.bralevex.calendardc.control;

/**
 * A size in pixels.
 */
public class Dimension {
	public int width;
	public int height;

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
