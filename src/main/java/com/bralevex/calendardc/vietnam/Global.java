/*
 * Holds one process-wide instance, created when the class loads, that owns the single lunar
 * converter and astronomical calculator.
 */
package com.bralevex.calendardc.vietnam;

import com.bralevex.calendardc.vietnam.astro.AstroCalculator;
import com.bralevex.calendardc.vietnam.astro.AstroCalculatorCC2K;

/**
 * The shared lunar converter and astronomical calculator.
 */
public class Global {
  private static final Global singleton = new Global();

  private final CalConverterVN converterVN = new CalConverterVN();
  /**
   * Callers see only the AstroCalculator base type; AstroCalculatorCC2K does the work.
   */
  private final AstroCalculator astroCalculator = new AstroCalculatorCC2K();

  public static Global getSingleton() {
    return singleton;
  }

  public CalConverterVN getConverterVN() {
    return converterVN;
  }

  public AstroCalculator getAstroCalculator() {
    return astroCalculator;
  }
}
