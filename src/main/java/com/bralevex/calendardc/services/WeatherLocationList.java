package com.bralevex.calendardc.services;

import com.bralevex.calendardc.bean.WeatherLocation;

import java.util.ArrayList;

/**
 * Named list type, so Gson knows the element type of the province list.
 */
public class WeatherLocationList extends ArrayList<WeatherLocation> {
}
