/*
 * Describes one logged flight, stored as a row of the "fly_info" table through the LiteOrm
 * annotations: an address, the peak speed, distance and altitude, a flight duration and a log
 * date. Each new instance gets a fresh random UUID string in detail_id at construction. The list
 * of FlyDetailInfoBean entries has the @Ignore annotation, so it is kept out of the table and
 * exists only on the object.
 */
package com.sj.baselibrary.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

@Table("fly_info")
public class FlyInfoBean implements Serializable{
    /**
     * The database assigns this on insert. The shown code has no accessor for it and reads it only
     * in toString.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;

    @Column("address")
    private String address;

    @Column("maxSpeed")
    private float maxSpeed;//最大速度

    @Column("maxDistance")
    private float maxDistance;//飞机距离最大距离

    @Column("maxAltitude")
    private float maxAltitude;//飞机最大高度

    @Column("flightDuration")
    private int flightDuration;//飞行时间

    /**
     * Each constructed bean gets a new random UUID here. There is no setter, so code in this class
     * never changes the value after construction.
     */
    @Column("detail_id")
    private String detail_id = UUID.randomUUID().toString();

    @Column("logDate")
    private String logDate;

    @Ignore
    private List<FlyDetailInfoBean> data;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public float getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(float maxDistance) {
        this.maxDistance = maxDistance;
    }

    public float getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(float maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public int getFlightDuration() {
        return flightDuration;
    }

    public void setFlightDuration(int flightDuration) {
        this.flightDuration = flightDuration;
    }

    public String getDetail_id() {
        return detail_id;
    }

    public List<FlyDetailInfoBean> getData() {
        return data;
    }

    public void setData(List<FlyDetailInfoBean> data) {
        this.data = data;
    }

    public String getLogDate() {
        return logDate;
    }

    public void setLogDate(String logDate) {
        this.logDate = logDate;
    }

    /**
     * The data list is printed through its own toString, so each detail bean in it adds to the
     * output.
     */
    @Override
    public String toString() {
        return "FlyInfoBean{" +
                "id=" + id +
                ", address='" + address + '\'' +
                ", maxSpeed=" + maxSpeed +
                ", maxDistance=" + maxDistance +
                ", maxAltitude=" + maxAltitude +
                ", flightDuration=" + flightDuration +
                ", detail_id='" + detail_id + '\'' +
                ", logDate='" + logDate + '\'' +
                ", data=" + data +
                '}';
    }
}
