package com.bralevex.calendardc.bean.vankhan;

/**
 * A prayer-text, dream or widget-help category. Gson fills it with default naming from the same
 * services as NoiDung, so the JSON keys are these field names.
 */
public class Category {
    private Long id;
    private String name;
    private String iconUrl;
    private String contentUrl;

    public Category() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }
}
