package com.bralevex.calendardc.bean;

/**
 * Current weather as WeatherService builds it. Stored as JSON in the "Weather" params and read
 * back by the widget with the same Gson naming, so the field names only need to stay the same on
 * both sides. temp is a whole number as text; unit is "C" or "F".
 */
public class WeatherInfo {
	private String location;
	private String description;
	private String temp;
	private float tempMin;
	private float tempMax;
	private String unit;
	private String humidity;
	private String sunrise;
	private String sunset;
	private String code;
	private String lastTime;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTemp() {
		return temp;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	public void setTempMin(float tempMin) {
		this.tempMin = tempMin;
	}

	public void setTempMax(float tempMax) {
		this.tempMax = tempMax;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getHumidity() {
		return humidity;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public String getSunrise() {
		return sunrise;
	}

	public void setSunrise(String sunrise) {
		this.sunrise = sunrise;
	}

	public String getSunset() {
		return sunset;
	}

	public void setSunset(String sunset) {
		this.sunset = sunset;
	}

	/**
	 * Icon and condition id joined with "-", for example "04d-803".
	 */
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
}
