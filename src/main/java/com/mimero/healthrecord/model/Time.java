/*
 * Maps one row of the xUtils table "time", holding an Integer primary key id, a Long time and a
 * Long parentId, with plain getters and setters.
 */
package com.mimero.healthrecord.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "time")
public class Time {
    @Column(isId = true, name = "id")
    private Integer id;
    /**
     * The Java field time is stored in the column named "picId", so queries on this table must use
     * picId, not time.
     */
    @Column(name = "picId")
    private Long time;
    @Column(name = "parentId")
    private Long parentId;

    @Override
    public String toString() {
        return "Time{" +
                "id=" + id +
                ", time=" + time +
                ", parentId=" + parentId +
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

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
