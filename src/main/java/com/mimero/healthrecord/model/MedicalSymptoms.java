package com.mimero.healthrecord.model;

import java.util.Arrays;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Local row for one symptom description. The id column is the local key,
 * and medicalHistorySymptomID is kept separately from it.
 */
@Table(name = "medicalSymptoms")
public class MedicalSymptoms {
    @Column(isId = true, name = "id")
    private Integer id;
    @Column(name = "medicalHistorySymptomID")
    private Long medicalHistorySymptomID;
    @Column(name = "name")
    private String name;
    @Column(name = "description")
    private String description;
    /**
     * Picture ids; like MedicalHistory.pictures the database layer does not store the array, so
     * the ids are kept in the Picture table.
     */
    @Column(name = "pictures")
    private String pictures[];
    @Column(name = "updateTime")
    private Long updateTime;
    /**
     * Defaults to 0, as in BloodPressure, so a row saved without it is not hidden by status != 1.
     */
    @Column(name = "status")
    private Integer status = 0;

    @Override
    public String toString() {
        return "MedicalSymptoms{" +
                "medicalHistorySymptomID=" + medicalHistorySymptomID +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", pictures=" + Arrays.toString(pictures) +
                ", updateTime=" + updateTime +
                ", status=" + status +
                '}';
    }

    public Long getMedicalHistorySymptomID() {
        return medicalHistorySymptomID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String[] getPictures() {
        return pictures;
    }

    public void setPictures(String[] pictures) {
        this.pictures = pictures;
    }
}
