/*
 * Gives Gson each field's JSON name by converting the Java name with StringUtil.toCamelCase.
 */
package com.bralevex.calendardc.util;

import com.google.gson.FieldNamingStrategy;

import java.lang.reflect.Field;

public class SnakeToCamelNamingStrategy implements FieldNamingStrategy
{
	@Override
	public String translateName(Field f)
	{
		return StringUtil.toCamelCase(f.getName());
	}
}
