/*
 * Maps one medical-history entry to the xUtils table "medicalHistory": a name, a description, an
 * array of picture strings, and two Long times. It has the Integer primary key id, a separate Long
 * medicalHistoryID, and a status that defaults to 0. Getters and setters cover every field except
 * status.
 */
package com.mimero.healthrecord.model;

import java.util.Arrays;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "medicalHistory")
public class MedicalHistory {
    @Column(name = "description")
    private String description;
    @Column(isId = true, name = "id")
    private Integer id;
    @Column(name = "name")
    private String name;
    /**
     * toString prints this through Arrays.toString, so a null array shows as "null".
     */
    @Column(name = "pictures")
    private String pictures[];
    @Column(name = "time")
    private Long time;
    /**
     * A separate identifier from the primary key id, kept as a Long like bfid and bpid in the
     * other entities.
     */
    @Column(name = "medicalHistoryID")
    private Long medicalHistoryID;
    @Column(name = "updateTime")
    private Long updateTime;
    /**
     * Medicalhistory_Data reads only rows with status != 1; 0 by default, as in MedicalSymptoms.
     */
    @Column(name = "status")
    private Integer status = 0;

    /**
     * The printed text leaves out status, so status values never appear in logs made from
     * toString.
     */
    @Override
    public String toString() {
        return "MedicalHistory{" +
                "description='" + description + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", time=" + time +
                ", pictures=" + Arrays.toString(pictures) +
                ", medicalHistoryID=" + medicalHistoryID +
                ", updateTime=" + updateTime +
                '}';
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getPictures() {
        return pictures;
    }

    /**
     * The parameter is named picturesId, but it is stored straight into pictures as the same
     * reference.
     */
    public void setPictures(String[] picturesId) {
        this.pictures = picturesId;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Long getMedicalHistoryID() {
        return medicalHistoryID;
    }

    public void setMedicalHistoryID(Long medicalHistoryID) {
        this.medicalHistoryID = medicalHistoryID;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
