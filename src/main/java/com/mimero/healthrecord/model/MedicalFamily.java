package com.mimero.healthrecord.model;

import java.util.Arrays;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Local row for one family disease history entry. The id column is the local key,
 * and familialDiseaseHistoryID is kept separately from it.
 */
@Table(name = "medicalFamily")
public class MedicalFamily {
    @Column(isId = true, name = "id")
    private Integer id;
    @Column(name = "familialDiseaseHistoryID")
    private Long familialDiseaseHistoryID;
    @Column(name = "diseaseName")
    private String diseaseName;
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
        return "MedicalFamily{" +
                "familialDiseaseHistoryID=" + familialDiseaseHistoryID +
                ", id=" + id +
                ", diseaseName='" + diseaseName + '\'' +
                ", description='" + description + '\'' +
                ", pictures=" + Arrays.toString(pictures) +
                ", updateTime=" + updateTime +
                ", status=" + status +
                '}';
    }

    public Long getFamilialDiseaseHistoryID() {
        return familialDiseaseHistoryID;
    }

    public String getDiseaseName() {
        return diseaseName;
    }

    public void setDiseaseName(String diseaseName) {
        this.diseaseName = diseaseName;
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
