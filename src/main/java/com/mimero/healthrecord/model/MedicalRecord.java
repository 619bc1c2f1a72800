/*
 * Maps one medicine plan to a row of a local xUtils table. The annotated fields are columns, while
 * planTimes is kept only in memory. Text fields, dosage and times included, are stored as strings
 * and the plan dates as Long values. status starts at 0 for new objects.
 */
package com.mimero.healthrecord.model;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Local row for one medicine plan. The id column is the local key, and medicinePlanID is kept
 * separately from it.
 */
@Table(name = "medicalRecord")
public class MedicalRecord {
    /**
     * Local key, which this class only hands to the database layer and prints in toString.
     */
    @Column(isId = true, name = "id")
    private Integer id;
    /**
     * Plan id, separate from the local key. It has a getter but no setter, so code using this
     * class cannot change it.
     */
    @Column(name = "medicinePlanID")
    private Long medicinePlanID;
    @Column(name = "name")
    private String name;
    /**
     * The dosage amount and its unit are stored as separate strings.
     */
    @Column(name = "dosage")
    private String dosage;
    @Column(name = "dosageUnit")
    private String dosageUnit;
    /**
     * Times per day.
     */
    @Column(name = "times")
    private String times;
    /**
     * Stored as a string and settable, though no getter is offered; toString still prints it.
     */
    @Column(name = "day")
    private String day;
    /**
     * Picture ids are "" when the plan has no picture.
     */
    @Column(name = "medicinePictrueID")
    private String medicinePictrueID;
    @Column(name = "dosagePictureID")
    private String dosagePictureID;
    /**
     * Start and end of the plan as Long values, and either may be null.
     */
    @Column(name = "planStartDate")
    private Long planStartDate;
    @Column(name = "planEndDate")
    private Long planEndDate;
    /**
     * Not a column: the alert times are kept in the Time table with parentId = medicinePlanID.
     */
    private List<Long> planTimes;
    /**
     * A Boolean column, so it can be true, false or null.
     */
    @Column(name = "flag")
    private Boolean flag;
    @Column(name = "description")
    private String description;
    /**
     * Defaults to 0, as in BloodPressure, so a row saved without it is not hidden by status != 1.
     */
    @Column(name = "status")
    private Integer status = 0;

    /**
     * Prints planTimes as well, although it is not a column, so the output can show alert times
     * that the table row does not hold.
     */
    @Override
    public String toString() {
        return "MedicalRecord{" +
                "medicinePlanID=" + medicinePlanID +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", dosage='" + dosage + '\'' +
                ", dosageUnit='" + dosageUnit + '\'' +
                ", times='" + times + '\'' +
                ", day='" + day + '\'' +
                ", medicinePictrueID='" + medicinePictrueID + '\'' +
                ", dosagePictureID='" + dosagePictureID + '\'' +
                ", planStartDate=" + planStartDate +
                ", planEndDate=" + planEndDate +
                ", planTimes=" + planTimes +
                ", flag=" + flag +
                ", description='" + description + '\'' +
                ", status=" + status +
                '}';
    }

    public Long getMedicinePlanID() {
        return medicinePlanID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDosage() {
        return dosage;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public String getDosageUnit() {
        return dosageUnit;
    }

    public void setDosageUnit(String dosageUnit) {
        this.dosageUnit = dosageUnit;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMedicinePictrueID() {
        return medicinePictrueID;
    }

    public void setMedicinePictrueID(String medicinePictrueID) {
        this.medicinePictrueID = medicinePictrueID;
    }

    public String getDosagePictureID() {
        return dosagePictureID;
    }

    public void setDosagePictureID(String dosagePictureID) {
        this.dosagePictureID = dosagePictureID;
    }

    public Long getPlanStartDate() {
        return planStartDate;
    }

    public void setPlanStartDate(Long planStartDate) {
        this.planStartDate = planStartDate;
    }

    public Long getPlanEndDate() {
        return planEndDate;
    }

    public void setPlanEndDate(Long planEndDate) {
        this.planEndDate = planEndDate;
    }

    /**
     * Returns the list itself, so changes made through it change this plan.
     */
    public List<Long> getPlanTimes() {
        return planTimes;
    }

    /**
     * Stores the given list itself rather than a copy.
     */
    public void setPlanTimes(List<Long> planTimes) {
        this.planTimes = planTimes;
    }

    public Boolean getFlag() {
        return flag;
    }

    public void setFlag(Boolean flag) {
        this.flag = flag;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
