/*
 * Turns text into numbers and returns a fallback (false, NaN or a default) instead of throwing.
 * The isNumber and toNumber overloads pass a default-locale or pattern-built format to their
 * NumberFormat versions, which accept text only when the parse consumes all of it.
 */
package com.bralevex.calendardc.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.OptionalInt;

public class NumberUtil
{
	public static boolean isNumber(String text)
	{
		return isNumber(text, NumberFormat.getNumberInstance());
	}
	
	public static int tryParseInt(String str, int def)
	{
	    try
	    {
	        // Wrapping in OptionalInt returns the same int; unparsable or null text raises
	        // NumberFormatException and gives def.
	        return OptionalInt.of(Integer.parseInt(str)).getAsInt();
	    }
	    catch(NumberFormatException _e)
	    {
	        return def;
	    }
	}

	public static boolean isNumber(String text, String pattern)
	{
		return isNumber(text, new DecimalFormat(pattern));
	}
	
	public static boolean isNumber(String text, NumberFormat numberFormat)
	{
		boolean isNumber = false;
		
		try
		{
			ParsePosition pos = new ParsePosition(0);
			
			// parse stops at the first character it cannot use: "12abc" yields 12 but leaves the
			// index at 2, below the length of 5, so the text is rejected; any exception also
			// leaves the result false.
			if(numberFormat.parse(text, pos) != null && pos.getIndex() >= text.length() )
				isNumber = true;				
		}
		catch(Exception ex)
		{

		}
		
		return isNumber;
	}
	
	public static double toNumber(String text)
	{
		return toNumber(text, NumberFormat.getNumberInstance());
	}

	public static double toNumber(String text, String pattern)
	{
		return toNumber(text, new DecimalFormat(pattern));
	}
	
	public static double toNumber(String text, NumberFormat numberFormat)
	{
		try
		{
			ParsePosition pos = new ParsePosition(0);
			Number number  = numberFormat.parse(text, pos);
			
			if(number != null && pos.getIndex() >= text.length() )
				return number.doubleValue();
			
			// Partial or failed parses give NaN, which equals nothing, so callers must check with
			// Double.isNaN.
			return Double.NaN;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return Double.NaN;
		}
	}

    /**
     * Unlike tryParseInt, this catches any exception, null text included, and returns def boxed.
     */
    public static Integer parseInt(String text,int def)
    {
        try {
            return Integer.parseInt(text);
        }catch (Exception ex)
        {
            return def;
        }
    }

    public static Long parseLong(String text,long def)
    {
        try {
            return Long.parseLong(text);
        }catch (Exception ex)
        {
            return def;
        }
    }

    public static float parseFloat(String text,float def)
    {
        try {
            return Float.parseFloat(text);
        }catch (Exception ex)
        {
            return def;
        }
    }
}
