/*
 * Maps one blood-pressure reading to the xUtils table "bloodPressure": systolic and diastolic
 * values as Doubles, heart rate as an Integer, a check time, and the Integer primary key id beside
 * a separate Long bpid. Status starts at 0, and the getters and setters simply read and write the
 * fields.
 */
package com.mimero.healthrecord.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "bloodPressure")
public class BloodPressure {
    @Column(name = "checkTime")
    private Long checkTime;
    @Column(name = "diastolicPressure")
    private Double diastolicPressure;
    @Column(name = "heartRate")
    private Integer heartRate;
    /**
     * isId = true makes id the primary key; bpid is a separate column and is not the key.
     */
    @Column(isId = true, name = "id")
    private Integer id;
    @Column(name = "systolicPressure")
    private Double systolicPressure;
    @Column(name = "bpid")
    private Long bpid;
    /**
     * Starts at 0, so a new reading has status 0 instead of null even if setStatus is never
     * called.
     */
    @Column(name = "status")
    private Integer status = 0;

    /**
     * The fields are printed starting with bpid, in a different order from their declarations.
     */
    @Override
    public String toString() {
        return "BloodPressure{" +
                "bpid=" + bpid +
                ", id=" + id +
                ", systolicPressure=" + systolicPressure +
                ", diastolicPressure=" + diastolicPressure +
                ", heartRate=" + heartRate +
                ", checkTime=" + checkTime +
                ", status=" + status +
                '}';
    }

    public Long getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(Long checkTime) {
        this.checkTime = checkTime;
    }

    public Double getDiastolicPressure() {
        return diastolicPressure;
    }

    public void setDiastolicPressure(Double diastolicPressure) {
        this.diastolicPressure = diastolicPressure;
    }

    public Integer getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(Integer heartRate) {
        this.heartRate = heartRate;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Double getSystolicPressure() {
        return systolicPressure;
    }

    public void setSystolicPressure(Double systolicPressure) {
        this.systolicPressure = systolicPressure;
    }

    public Long getBpid() {
        return bpid;
    }

    public void setBpid(Long bpid) {
        this.bpid = bpid;
    }
}
