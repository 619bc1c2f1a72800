package com.mimero.healthrecord.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Local row for one weight measurement. The id column is the local key, and bdid is kept
 * separately from it.
 */
@Table(name = "weight")
public class Weight {
    @Column(isId = true, name = "id")
    private Integer id;
    @Column(name = "bdid")
    private Long bdid;
    @Column(name = "weight")
    private Double weight;
    @Column(name = "checkTime")
    private Long checkTime;
    /**
     * Defaults to 0, as in BloodPressure, so a row saved without it is not hidden by status != 1.
     */
    @Column(name = "status")
    private Integer status = 0;

    @Override
    public String toString() {
        return "Weight{" +
                "bdid=" + bdid +
                ", id=" + id +
                ", weight=" + weight +
                ", checkTime=" + checkTime +
                ", status=" + status +
                '}';
    }

    public Long getBdid() {
        return bdid;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Long getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(Long checkTime) {
        this.checkTime = checkTime;
    }
}
