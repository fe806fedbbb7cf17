/*
 * Serializable holder for one long timeValue and four doubles (levelValue, moyen, distance,
 * moyenconsom), with a no-argument constructor, a constructor that sets all five fields, and a
 * getter and setter for each field.
 */
package com.welrorex.mobile.reports;

import java.io.Serializable;

public class ReservoirValue implements Serializable {

	long timeValue;
	double levelValue;
	double moyen;
	double distance;
    double moyenconsom;
	/**
	 * Leaves every field at zero, to be filled through the setters.
	 */
	public ReservoirValue(){
		
	}
	public ReservoirValue(
			long timeValue,
			double levelValue,
            double moyen,
			double distance,
            double moyenconsom
	) {
        this.timeValue = timeValue;
        this.levelValue = levelValue;
        this.moyen = moyen;
		this.distance = distance;
		this.moyenconsom = moyenconsom;
	}

	public long getTimeValue() {
		return timeValue;
	}

	public void setTimeValue(long timeValue) {
		this.timeValue = timeValue;
	}

	public double getLevelValue() {
		return levelValue;
	}

	public void setLevelValue(double levelValue) {
		this.levelValue = levelValue;
	}


	public double getMoyen() {
		return moyen;
	}

	public void setMoyen(double moyen) {
		this.moyen = moyen;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getMoyenconsom() {
		return moyenconsom;
	}

	public void setMoyenconsom(double moyenconsom) {
		this.moyenconsom = moyenconsom;
	}

}
