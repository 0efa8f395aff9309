/*
 * Plain bean for one content entry, with a title, a yNghia text, a samLe text, a baiKhan body, an
 * image URL, a category id and a free flag kept as a String. It has no logic: each field has a
 * matching getter and setter, and nothing is checked or copied on the way in or out.
 */
package com.bralevex.calendardc.bean.vankhan;

public class NoiDung {
    private Long id;
    private String tieuDe;
    private String yNghia;
    private String samLe;
    private String baiKhan;

    private String imageUrl;
    private Integer cateId;
    /**
     * Stored as text, not a boolean, so callers compare it as a string value.
     */
    private String free;

    /**
     * The no-argument constructor leaves every field null, for code that fills the bean through
     * its setters.
     */
    public NoiDung() {
    }

    /**
     * Sets only the id, title and yNghia, which is enough for listing entries; samLe, baiKhan,
     * imageUrl, cateId and free stay null until set.
     */
    public NoiDung(Long id, String tieuDe, String yNghia) {
        this.id = id;
        this.tieuDe = tieuDe;
        this.yNghia = yNghia;
    }

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public String getTieuDe() {
        return tieuDe;
    }

    public void setTieuDe(String tieuDe) {
        this.tieuDe = tieuDe;
    }

    public String getyNghia() {
        return yNghia;
    }

    public void setyNghia(final String yNghia) {
        this.yNghia = yNghia;
    }

    public String getSamLe() {
        return samLe;
    }

    public void setSamLe(String samLe) {
        this.samLe = samLe;
    }

    public String getBaiKhan() {
        return baiKhan;
    }

    public void setBaiKhan(String baiKhan) {
        this.baiKhan = baiKhan;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Integer getCateId() {
        return cateId;
    }

    public void setCateId(Integer cateId) {
        this.cateId = cateId;
    }

    public String getFree() {
        return free;
    }

    public void setFree(String free) {
        this.free = free;
    }
}
