/*
 * Data holder for a location's forecast, timestamped by a Long, with one WeatherDay entry per day;
 * Lombok generates the accessors.
 */
package com.bralevex.calendardc.bean;

import java.util.List;

import lombok.Data;

@Data
public class WeatherForecast {
    private String location;
    private Long infoDate;
    private List<WeatherDay> weatherDays;

    @Data
    public class WeatherDay {
        private int dayTh;
        private String date;
        private double temp;
        private double minTemp;
        private double maxTemp;
        private String description;
        private String code;
    }
}
