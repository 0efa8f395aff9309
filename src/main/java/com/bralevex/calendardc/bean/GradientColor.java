/*
 * Holds a two-colour gradient setting: start and end colours as int values, plus Trend and Angle.
 * The fields are public and the accessors only copy values in and out, so each field starts at
 * zero until set.
 */
package com.bralevex.calendardc.bean;

public class GradientColor {

    public int StartColor;

    public int EndColor;

    public float Trend;

    public int Angle;

    public GradientColor() {

    }

    public void setAngle(int angle) {
        Angle = angle;
    }

    public void setEndColor(int endColor) {
        EndColor = endColor;
    }

    public void setStartColor(int startColor) {
        StartColor = startColor;
    }

    public void setTrend(float trend) {
        Trend = trend;
    }

    public int getStartColor() {
        return StartColor;
    }

    public int getEndColor() {
        return EndColor;
    }

    public float getTrend() {
        return Trend;
    }

    public int getAngle() {
        return Angle;
    }
}
