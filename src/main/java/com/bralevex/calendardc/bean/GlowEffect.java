package com.bralevex.calendardc.bean;

/**
 * Shadow glow of a template shape, read from its "glow_effect" JSON the same way GradientColor is,
 * so the keys are the field names: Radius, AdjLeft, AdjTop, Color.
 */
public class GlowEffect {

    public float Radius;

    public float AdjLeft;

    public float AdjTop;

    public int Color;

    public float getRadius() {
        return Radius;
    }

    public float getAdjLeft() {
        return AdjLeft;
    }

    public float getAdjTop() {
        return AdjTop;
    }

    public int getColor() {
        return Color;
    }
}
