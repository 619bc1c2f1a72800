/*
 * Plain holder for a ddid, an Integer value, a take time and a status. It has no xUtils Table or
 * Column annotations, so unlike its sibling models it is not mapped to a table.
 */
package com.mimero.healthrecord.model;

public class DepureUse {
    private Long ddid;
    /**
     * No default value, so status is null until it is set.
     */
    private Integer status;
    private Long takeTime;
    private Integer value;

    /**
     * Prints value before takeTime, unlike the order of the getters.
     */
    @Override
    public String toString() {
        return "DepureUse{" +
                "ddid=" + ddid +
                ", value=" + value +
                ", takeTime=" + takeTime +
                ", status=" + status +
                '}';
    }

    public Long getTakeTime() {
        return takeTime;
    }

    public void setTakeTime(Long takeTime) {
        this.takeTime = takeTime;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public Long getDdid() {
        return ddid;
    }

    public void setDdid(Long ddid) {
        this.ddid = ddid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
