/*
 * Holds one vehicle's display data: name, date text, state code, speed, odometer and satellite
 * count, with optional battery level, signal strength and equipment type. The six-argument
 * constructor leaves battery level and equipment type null and signal strength 0. The
 * eight-argument one sets everything except equipment type, which only setEquipmentType assigns.
 */
package com.welrorex.mobile;

public class InfoContents{
	private String name;
	private String date;
    private String equipmentType;

	private int stat;
	private double speed;
	/**
	 * Whole units only, unlike speed, which keeps a fractional value.
	 */
	private int odometer;
	private int satellite;

	private int signalStrength;
	/**
	 * Kept as text, not as a number.
	 */
	private String lastBatteryLevel;

	public InfoContents(String name, String date, int stat, double speed,
			int odometer, int satellite) {
		super();
		this.name = name;
		this.date = date;
		this.stat = stat;
		this.speed = speed;
		this.odometer = odometer;
		this.satellite = satellite;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String string) {
		this.date = string;
	}

	public int getStat() {
		return stat;
	}

	public void setStat(int i) {
		this.stat = i;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public int getOdometer() {
		return odometer;
	}

	public void setOdometer(int odometer) {
		this.odometer = odometer;
	}

	public int getSatellite() {
		return satellite;
	}

	public void setSatellite(int satellite) {
		this.satellite = satellite;
	}

	public InfoContents(String name, String date, int stat, double speed,
						int odometer, int satellite, String lastBatteryLevel, int signalStrength) {
		super();
		this.name = name;
		this.date = date;
		this.stat = stat;
		this.speed = speed;
		this.odometer = odometer;
		this.satellite = satellite;
		this.lastBatteryLevel = lastBatteryLevel;
		this.signalStrength = signalStrength;
	}

	public String getLastBatteryLevel() {
		return lastBatteryLevel;
	}

	/**
	 * The getter and setter for signal strength use the names getsignalStrength and setsignal, so
	 * callers must match these exact spellings.
	 */
	public int  getsignalStrength() {
		return signalStrength;
	}

	public void setsignal(int signalStrength) {
		this.signalStrength = signalStrength;
	}

	public void setLastBatteryLevel(String lastBatteryLevel) {
		this.lastBatteryLevel = lastBatteryLevel;
	}
	public String getEquipmentType() {
		return equipmentType;
	}

	public void setEquipmentType(String equipment_type) {
		 this.equipmentType = equipment_type;
	}
}
