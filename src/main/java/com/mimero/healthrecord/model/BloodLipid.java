/*
 * Maps one blood-lipid check to the xUtils table "bloodLipid", with one annotated column per
 * field. The measured values are all kept as strings, not numbers. The row has two identifiers:
 * the Integer primary key id and a separate Long bfid. It also holds a check time, an array of
 * picture strings and a status. Plain getters and setters expose every field, and toString prints
 * them all for logging.
 */
package com.mimero.healthrecord.model;

import java.util.Arrays;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "bloodLipid")
public class BloodLipid {
    /**
     * toString prints this through Arrays.toString, so a null array shows as "null" and a two-item
     * array shows as [a, b].
     */
    @Column(name = "bloodfatPics")
    private String bloodfatPics[];
    /**
     * The lipid values are Strings, so any number parsing or comparison has to happen wherever
     * they are read.
     */
    @Column(name = "cholesterol")
    private String cholesterol;
    @Column(name = "glycerinThreeGreases")
    private String glycerinThreeGreases;
    @Column(name = "highCholesterol")
    private String highCholesterol;
    /**
     * isId = true makes this the table's primary key. Being an Integer, it can stay null on an
     * object that has not been saved.
     */
    @Column(isId = true, name = "id")
    private Integer id;
    /**
     * A second identifier, separate from the primary key id; toString prints it first.
     */
    @Column(name = "bfid")
    private Long bfid;
    @Column(name = "lipoprotein")
    private String lipoprotein;
    @Column(name = "lowCholesterol")
    private String lowCholesterol;
    @Column(name = "proteinAI")
    private String proteinAI;
    @Column(name = "proteinB")
    private String proteinB;
    @Column(name = "checkTime")
    private Long checkTime;
    /**
     * Unlike BloodPressure and MedicalHistory, status has no default here, so it stays null until
     * a setter or a database load fills it.
     */
    @Column(name = "status")
    private Integer status;

    /**
     * The fields are printed in a different order from their declarations, starting with bfid and
     * then id.
     */
    @Override
    public String toString() {
        return "BloodLipid{" +
                "bfid=" + bfid +
                ", id=" + id +
                ", cholesterol=" + cholesterol +
                ", glycerinThreeGreases=" + glycerinThreeGreases +
                ", highCholesterol=" + highCholesterol +
                ", lowCholesterol=" + lowCholesterol +
                ", lipoprotein=" + lipoprotein +
                ", proteinAI=" + proteinAI +
                ", proteinB=" + proteinB +
                ", checkTime=" + checkTime +
                ", bloodfatPics=" + Arrays.toString(bloodfatPics) +
                ", status=" + status +
                '}';
    }

    public Long getBfid() {
        return bfid;
    }

    public void setBfid(Long bfid) {
        this.bfid = bfid;
    }

    /**
     * Returns the stored array itself, not a copy, so a change the caller makes to its elements
     * also changes this object.
     */
    public String[] getBloodfatPics() {
        return bloodfatPics;
    }

    /**
     * Keeps the caller's array reference as it is, so later changes to that array also show up
     * here.
     */
    public void setBloodfatPics(String[] bloodfatPics) {
        this.bloodfatPics = bloodfatPics;
    }

    public Long getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(Long checkTime) {
        this.checkTime = checkTime;
    }

    public String getCholesterol() {
        return cholesterol;
    }

    public void setCholesterol(String cholesterol) {
        this.cholesterol = cholesterol;
    }

    public String getGlycerinThreeGreases() {
        return glycerinThreeGreases;
    }

    public void setGlycerinThreeGreases(String glycerinThreeGreases) {
        this.glycerinThreeGreases = glycerinThreeGreases;
    }

    public String getHighCholesterol() {
        return highCholesterol;
    }

    public void setHighCholesterol(String highCholesterol) {
        this.highCholesterol = highCholesterol;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLipoprotein() {
        return lipoprotein;
    }

    public void setLipoprotein(String lipoprotein) {
        this.lipoprotein = lipoprotein;
    }

    public String getLowCholesterol() {
        return lowCholesterol;
    }

    public void setLowCholesterol(String lowCholesterol) {
        this.lowCholesterol = lowCholesterol;
    }

    public String getProteinAI() {
        return proteinAI;
    }

    public void setProteinAI(String proteinAI) {
        this.proteinAI = proteinAI;
    }

    public String getProteinB() {
        return proteinB;
    }

    public void setProteinB(String proteinB) {
        this.proteinB = proteinB;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
