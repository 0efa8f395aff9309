package com.bralevex.calendardc.vietnam.astro;

/**
 * Base of the astronomical calculators: a subclass gives the time of the k-th new moon after
 * NEWMOON_19000101 and the sun's longitude; the solar terms are found from the longitude.
 * All times are Julian days in universal time.
 */
public abstract class AstroCalculator implements IAstroCalculator {

  protected abstract double computeNewMoonTime(int k);

  public abstract double sunLongitude(double jdn);

  public double newMoonTime(int k) {
    return computeNewMoonTime(k);
  }

  /*Time of the j-th solar term (15 degrees each) counted from the spring equinox of 1900.*/
  public double getTimeSolarTerm(int j) {
    double target = (j % 24 + 24) % 24 * PI / 12;
    double time = SPRING_EQUINOX_1900 + j * MEAN_TROPICAL_YEAR / 24;
    for (int i = 0; i < 5; i++) {
      // Signed angle still to go, in (-PI, PI], turned into days at the mean speed of the sun.
      double delta = target - sunLongitude(time);
      delta -= 2 * PI * Math.floor(delta / (2 * PI) + 0.5);
      time += delta / (2 * PI) * MEAN_TROPICAL_YEAR;
    }
    return time;
  }

  /*Julian day number of the day holding solar term number term (0 = spring equinox) of year.*/
  public int getDaySolarTerm(int year, int term) {
    return (int) Math.floor(getTimeSolarTerm((year - 1900) * 24 + term) + 0.5);
  }
}
