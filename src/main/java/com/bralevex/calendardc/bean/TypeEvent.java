package com.bralevex.calendardc.bean;

import java.util.Date;

public class TypeEvent {
    public static final int HOLIDAY = 1;
    public static final int NORMAL = 0;
    public static final int SPECIAL = 2;

    public String EventDesc = "";
    public String EventLunarDesc = "";
    public boolean SolarEvent = false; // Ngày lễ KTong
    public boolean LunarEvent = false; // Có nhiều hơn lễ theo ÂL
    public Date Date;
    /**
     * Defaults to NORMAL (0). Any int is accepted, not only the three constants above.
     */
    public int EventType = NORMAL;
    public int EventColor;

}
