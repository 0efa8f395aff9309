package com.bralevex.calendardc.vietnam.astro;

/**
 * Series for the moon and the sun (Jean Meeus, Astronomical Algorithms, ch. 25 and 49).
 * Moments are days from R.D. 0 (Julian day 1721424.5) in universal time.
 */
public class RiseSet {
  private static final double RD_EPOCH = 1721424.5;
  private static final double J2000 = 2451545.0;
  private static final double DR = Math.PI / 180;

  /*Periodic terms of the new moon: coefficient, powers of E, multiples of M, M', F and Omega.*/
  private static final double[][] NEW_MOON_TERMS = {
      {-0.40720, 0, 0, 1, 0, 0}, {0.17241, 1, 1, 0, 0, 0}, {0.01608, 0, 0, 2, 0, 0},
      {0.01039, 0, 0, 0, 2, 0}, {0.00739, 1, -1, 1, 0, 0}, {-0.00514, 1, 1, 1, 0, 0},
      {0.00208, 2, 2, 0, 0, 0}, {-0.00111, 0, 0, 1, -2, 0}, {-0.00057, 0, 0, 1, 2, 0},
      {0.00056, 1, 1, 2, 0, 0}, {-0.00042, 0, 0, 3, 0, 0}, {0.00042, 1, 1, 0, 2, 0},
      {0.00038, 1, 1, 0, -2, 0}, {-0.00024, 1, -1, 2, 0, 0}, {-0.00017, 0, 0, 0, 0, 1},
      {-0.00007, 0, 2, 1, 0, 0}, {0.00004, 0, 0, 2, -2, 0}, {0.00004, 0, 3, 0, 0, 0},
      {0.00003, 0, 1, 1, -2, 0}, {0.00003, 0, 0, 2, 2, 0}, {-0.00003, 0, 1, 1, 2, 0},
      {0.00003, 0, -1, 1, 2, 0}, {-0.00002, 0, -1, 1, -2, 0}, {-0.00002, 0, 1, 3, 0, 0},
      {0.00002, 0, 0, 4, 0, 0}};

  /*Planetary arguments A1..A14 of the new moon: coefficient, angle at k = 0, degrees per lunation.*/
  private static final double[][] PLANETARY_TERMS = {
      {0.000325, 299.77, 0.107408}, {0.000165, 251.88, 0.016321}, {0.000164, 251.83, 26.651886},
      {0.000126, 349.42, 36.412478}, {0.000110, 84.66, 18.206239}, {0.000062, 141.74, 53.303771},
      {0.000060, 207.14, 2.453732}, {0.000056, 154.84, 7.306860}, {0.000047, 34.52, 27.261239},
      {0.000042, 207.19, 0.121824}, {0.000040, 291.34, 1.844379}, {0.000037, 161.72, 24.198154},
      {0.000035, 239.56, 25.513099}, {0.000023, 331.55, 3.592518}};

  /**
   * Moment of the n-th new moon, n = 0 being the new moon of 11 January of year 1 (24724
   * lunations before the new moon of 6 January 2000).
   */
  public static double nthNewMoon(int n) {
    int k = n - 24724;
    double t = k / 1236.85;
    double t2 = t * t;
    double jde = 2451550.09766 + 29.530588861 * k + 0.00015437 * t2 - 0.00000015 * t * t2
        + 0.00000000073 * t2 * t2;
    double e = 1 - 0.002516 * t - 0.0000074 * t2;
    double m = 2.5534 + 29.1053567 * k - 0.0000014 * t2 - 0.00000011 * t * t2;
    double mMoon = 201.5643 + 385.81693528 * k + 0.0107582 * t2 + 0.00001238 * t * t2
        - 0.000000058 * t2 * t2;
    double f = 160.7108 + 390.67050284 * k - 0.0016118 * t2 - 0.00000227 * t * t2
        + 0.000000011 * t2 * t2;
    double omega = 124.7746 - 1.56375588 * k + 0.0020672 * t2 + 0.00000215 * t * t2;
    for (double[] term : NEW_MOON_TERMS) {
      double angle = term[2] * m + term[3] * mMoon + term[4] * f + term[5] * omega;
      jde += term[0] * Math.pow(e, term[1]) * Math.sin(angle * DR);
    }
    for (int i = 0; i < PLANETARY_TERMS.length; i++) {
      double[] term = PLANETARY_TERMS[i];
      double angle = term[1] + term[2] * k - (i == 0 ? 0.009173 * t2 : 0);
      jde += term[0] * Math.sin(angle * DR);
    }
    return jde - deltaT(jde) - RD_EPOCH;
  }

  /*Apparent longitude of the sun in degrees, 0 <= result < 360, at the given moment.*/
  public static double solarLongitude(double moment) {
    double jd = moment + RD_EPOCH;
    double t = (jd + deltaT(jd) - J2000) / 36525;
    double t2 = t * t;
    double m = (357.5291 + 35999.0503 * t - 0.0001559 * t2 - 0.00000048 * t * t2) * DR;
    double l0 = 280.46645 + 36000.76983 * t + 0.0003032 * t2;
    double c = (1.9146 - 0.004817 * t - 0.000014 * t2) * Math.sin(m)
        + (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.00029 * Math.sin(3 * m);
    // Nutation and aberration.
    double omega = 125.04 - 1934.136 * t;
    double longitude = l0 + c - 0.00569 - 0.00478 * Math.sin(omega * DR);
    return longitude - 360 * Math.floor(longitude / 360);
  }

  /**
   * Dynamical time less universal time, in days (the 2005-2050 fit of Espenak and Meeus; within
   * about a minute and a half from 1900 to 2100).
   */
  private static double deltaT(double jd) {
    double y = (jd - J2000) / 365.25;
    return (62.92 + 0.32217 * y + 0.005589 * y * y) / 86400;
  }
}
