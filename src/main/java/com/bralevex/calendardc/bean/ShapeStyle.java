package com.bralevex.calendardc.bean;

/**
 * Shape settings. All four fields are null until assigned.
 */
public class ShapeStyle {
    /*
        <Shape Func="table" Display="1" Color="0" FuncValue="price1_table_1"/>

        <Shape Func="table" Display="1" SubType="table" Action="insert" FuncValue="table1" />
    */
    public String Func;
    public String FuncValue;
    public String SubType;
    public String Action;

}
