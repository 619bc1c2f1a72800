/*
 * Plain holder for one health-club article's title, update time and media id, each of which can be
 * set and may be null.
 */
package com.mimero.healthrecord.model;

/**
 * One health-club article; media_id names both the article and its picture.
 */
public class HealthClub {
    private String title;
    /**
     * A Long, so an article without a time holds null.
     */
    private Long updateTime;
    private String media_id;

    /**
     * Used for logging, and null fields print as null.
     */
    @Override
    public String toString() {
        return "HealthClub{" +
                "title=" + title +
                ", updateTime=" + updateTime +
                ", media_id=" + media_id +
                '}';
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public String getMedia_id() {
        return media_id;
    }

    public void setMedia_id(String media_id) {
        this.media_id = media_id;
    }
}
