/*
 * Same six position and speed fields as LGPlaneGpsBean, but with no toString, so printing shows
 * only the class name and hash.
 */
package com.valdelix.macrochip.mode;

public class LGPlaneGpsBean2 {

	public int AirplaneLon;             //【飞机】飞机经度
	public int AirplaneLat;             //【飞机】飞机纬度
	public short Altitude;              //【飞机】飞机海拔高度U16
	public short Distance;              //【飞机】飞机与遥控器的距离U16
	public int Speed;                   //【飞机】飞机水平速度
	public int Velocity;                //【飞机】飞机垂直速度
}
