/*
 * Holds one flight sample as plain fields. FlightDao reads its annotations to create and fill
 * table fly_detail_info and sets the fields by reflection when reading, and the app reads them
 * back through getters. Only detail_id has a setter; the other values come from the full
 * constructor or from the database.
 */
package com.sj.baselibrary.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * One sample of a flight, taken each second (FlightRecordUtils), stored in table fly_detail_info
 * and linked to its FlyInfoBean by detail_id. Sticks as the screen holds them, height and distance
 * in metres, speeds in m/s, position in degrees, heading in degrees.
 */
@Table("fly_detail_info")
public class FlyDetailInfoBean implements Serializable {
    /**
     * Set by FlightDao.insert from the new row id; it has no getter and appears only in toString.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;
    /**
     * Not taken by the full constructor. It must be set with setDetail_id before insert, or the
     * row is stored with a null detail_id that queryDetail's "detail_id = ?" cannot match.
     */
    @Column("detail_id")
    private String detail_id;
    /**
     * The eight stick values are stored as INTEGER columns and are left out of toString.
     */
    @Column("rockerUp")
    private int rockerUp;
    @Column("rockerDown")
    private int rockerDown;
    @Column("rockerRightRotate")
    private int rockerRightRotate;
    @Column("rockerLeftRotate")
    private int rockerLeftRotate;
    @Column("rockerFont")
    private int rockerFont;
    @Column("rockerBack")
    private int rockerBack;
    @Column("rockerRight")
    private int rockerRight;
    @Column("rockerLeft")
    private int rockerLeft;
    /**
     * float and double fields map to REAL columns in FlightDao.
     */
    @Column("height")
    private float height;
    @Column("horizontalSpeed")
    private float horizontalSpeed;
    @Column("distance")
    private float distance;
    @Column("verticalSpeed")
    private float verticalSpeed;
    /**
     * FlightFragment leaves a sample out of the drawn route when lon or lat is 0.
     */
    @Column("lon")
    private double lon;
    @Column("lat")
    private double lat;
    /**
     * Heading is stored as a whole number of degrees.
     */
    @Column("angle")
    private int angle;

    /**
     * Needed by FlightDao.query, which creates each bean through this constructor before setting
     * its fields.
     */
    public FlyDetailInfoBean() {
    }

    /**
     * Leaves id at 0 and detail_id null; insert fills id afterwards.
     */
    public FlyDetailInfoBean(int rockerUp, int rockerDown, int rockerRightRotate, int rockerLeftRotate, int rockerFont,
                             int rockerBack, int rockerRight, int rockerLeft, float height, float horizontalSpeed,
                             float distance, float verticalSpeed, double lon, double lat, int angle) {
        this.rockerUp = rockerUp;
        this.rockerDown = rockerDown;
        this.rockerRightRotate = rockerRightRotate;
        this.rockerLeftRotate = rockerLeftRotate;
        this.rockerFont = rockerFont;
        this.rockerBack = rockerBack;
        this.rockerRight = rockerRight;
        this.rockerLeft = rockerLeft;
        this.height = height;
        this.horizontalSpeed = horizontalSpeed;
        this.distance = distance;
        this.verticalSpeed = verticalSpeed;
        this.lon = lon;
        this.lat = lat;
        this.angle = angle;
    }

    public String getDetail_id() { return detail_id; }
    public void setDetail_id(String detail_id) { this.detail_id = detail_id; }
    public int getRockerUp() { return rockerUp; }
    public int getRockerDown() { return rockerDown; }
    public int getRockerRightRotate() { return rockerRightRotate; }
    public int getRockerLeftRotate() { return rockerLeftRotate; }
    public int getRockerFont() { return rockerFont; }
    public int getRockerBack() { return rockerBack; }
    public int getRockerRight() { return rockerRight; }
    public int getRockerLeft() { return rockerLeft; }
    public float getHeight() { return height; }
    public float getHorizontalSpeed() { return horizontalSpeed; }
    public float getDistance() { return distance; }
    public float getVerticalSpeed() { return verticalSpeed; }
    public double getLon() { return lon; }
    public double getLat() { return lat; }
    public int getAngle() { return angle; }

    @Override
    public String toString() {
        return "FlyDetailInfoBean{id=" + id + ", detail_id=" + detail_id + ", height=" + height + ", distance=" + distance
                + ", horizontalSpeed=" + horizontalSpeed + ", verticalSpeed=" + verticalSpeed + ", lon=" + lon
                + ", lat=" + lat + ", angle=" + angle + '}';
    }
}
