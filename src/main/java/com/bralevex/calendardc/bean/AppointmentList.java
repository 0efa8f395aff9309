/*
 * An ArrayList of ExtendedAppointment that adds no members of its own.
 */
package com.bralevex.calendardc.bean;

import java.util.ArrayList;

public class AppointmentList extends ArrayList<ExtendedAppointment> {
}
