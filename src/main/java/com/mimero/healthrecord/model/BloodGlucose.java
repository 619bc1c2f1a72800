package com.mimero.healthrecord.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Local row for one blood-glucose reading. The id column is the local key, and bsid is kept
 * separately from it.
 */
@Table(name = "bloodGlucose")
public class BloodGlucose {
    @Column(isId = true, name = "id")
    private Integer id;
    @Column(name = "bsid")
    private Long bsid;
    /**
     * The reading is kept as a string; readers parse it as a number.
     */
    @Column(name = "value")
    private String value;
    /**
     * 0..11, the meal phase the reading was taken in.
     */
    @Column(name = "checkPhase")
    private Integer checkPhase;
    /**
     * "p" or "wb".
     */
    @Column(name = "type")
    private String type;
    @Column(name = "checkTime")
    private Long checkTime;
    /**
     * Defaults to 0, as in BloodPressure, so a row saved without it is not hidden by status != 1.
     */
    @Column(name = "status")
    private Integer status = 0;

    @Override
    public String toString() {
        return "BloodGlucose{" +
                "bsid=" + bsid +
                ", id=" + id +
                ", value=" + value +
                ", checkPhase=" + checkPhase +
                ", type=" + type +
                ", checkTime=" + checkTime +
                ", status=" + status +
                '}';
    }

    public Long getBsid() {
        return bsid;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getCheckPhase() {
        return checkPhase;
    }

    public void setCheckPhase(Integer checkPhase) {
        this.checkPhase = checkPhase;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(Long checkTime) {
        this.checkTime = checkTime;
    }
}
