package com.bralevex.calendardc.vietnam.astro;

public interface IAstroCalculator {
  /**
   * Month and year lengths are in days; the epoch constants are Julian day numbers.
   */
  public static final double MEAN_SYNODIC_MONTH = 29.530588853;
  public static final double SPRING_EQUINOX_1900 = 2415099.568645406;
  public static final double MEAN_TROPICAL_YEAR = 365.242199;
  public static final double NEWMOON_19000101 = 2415021.07771163;
  public static final double NEWMOON_PER_YEAR = 12.3685;
  /**
   * Same value as Math.PI.
   */
  public static final double PI = 3.141592653589793;

  public double newMoonTime(int k);

  public int getDaySolarTerm(int year, int term);

  public double getTimeSolarTerm(int j);

  /*Returns the longitude of the Sun in radians for the given Julian day.*/
  public double sunLongitude(double jdn);
}
