/*
 * Maps one row of the xUtils table "picture", which pairs a String picId with a Long parentId and
 * a String parentType. The Integer id is the primary key, and the remaining members are plain
 * getters and setters.
 */
package com.mimero.healthrecord.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "picture")
public class Picture {
    /**
     * isId = true makes id the primary key, separate from picId.
     */
    @Column(isId = true, name = "id")
    private Integer id;
    /**
     * A Long, the same type as bfid, bpid and medicalHistoryID in the other entities.
     */
    @Column(name = "parentId")
    private Long parentId;
    /**
     * Stored as a String, while parentId is a Long.
     */
    @Column(name = "picId")
    private String picId;
    @Column(name = "parentType")
    private String parentType;

    @Override
    public String toString() {
        return "Picture{" +
                "id=" + id +
                ", picId='" + picId + '\'' +
                ", parentId=" + parentId +
                ", parentType='" + parentType + '\'' +
                '}';
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getParentType() {
        return parentType;
    }

    public void setParentType(String parentType) {
        this.parentType = parentType;
    }
}
