/*
 * Plain settings record for one model: an id, a name, print height and width with their unit and
 * resolution, a type string, a colour system and an ordering value. Setters store values as given,
 * with no checks or unit conversion. The numeric fields start at 0, and name, unit and type start
 * at null until set.
 */
package com.bralevex.calendardc.bean;

public class Model {
    /**
     * These are plain string constants rather than an enum, so setType and setColorSystem accept
     * any string, including values not listed here.
     */
    public static final String DATE = "date";
    public static final String WEEK = "week";
    public static final String MONTH = "month";
    public static final String MONTH2 = "month2";
    public static final String MONTH3 = "month3";
    public static final String FULL_12MONTH = "full_12month";

    // color system manager
    public static final String RGB = "RGB";
    public static final String CMYK = "CMYK";

    private int modelId;
    private String name;
    private float height; // print set
    private float width;
    private String unit;
    private float resolution;
    private String type;
    /**
     * Starts as RGB; CMYK is the other named constant.
     */
    private String colorSystem = RGB;
    private int ord;

    public Model(){

    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public int getModelId() {
        return modelId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getHeight() {
        return height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public float getResolution() {
        return resolution;
    }

    public void setResolution(float resolution) {
        this.resolution = resolution;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setColorSystem(String colorSystem) {
        this.colorSystem = colorSystem;
    }
    public String getColorSystem() {
        return colorSystem;
    }

    public int getOrd() {
        return ord;
    }

    public void setOrd(int ord) {
        this.ord = ord;
    }
}
