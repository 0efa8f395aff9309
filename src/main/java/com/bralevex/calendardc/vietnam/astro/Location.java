package com.bralevex.calendardc.vietnam.astro;

/**
 * Observer location: latitude in degrees (negative in the south) and time zone in hours.
 */
public class Location {
  public static final Location HANOI = new Location(21.03, 7.0);

  public double latitude;
  public double zone;

  public Location(double latitude, double zone) {
    this.latitude = latitude;
    this.zone = zone;
  }
}
