/*
 * Delegates to RiseSet, shifting the new-moon index and the Julian day by fixed offsets and
 * converting the longitude from degrees to radians.
 */
package com.bralevex.calendardc.vietnam.astro;

public class AstroCalculatorCC2K extends AstroCalculator {

  @Override
  protected double computeNewMoonTime(int k) {
    return RiseSet.nthNewMoon(k + 23487) + 1.7214245E06;
  }

  @Override
  public double sunLongitude(double jdn) {
    return RiseSet.solarLongitude(jdn - 1.7214245E06) * PI / 180.0;
  }

}
