package com.bralevex.calendardc.control;

/**
 * A position in pixels on the drawing surface.
 */
public class Point {
	public int x;
	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
