/*
 * Holds a serializable pair of a long time value and an int level value, both zero unless set,
 * with plain getters and setters.
 */
package com.welrorex.mobile.reports;

import java.io.Serializable;

public class GraphValue implements Serializable {

	long timeValue = 0;
	int levelValue = 0;

	public GraphValue() {

	}

	public GraphValue(long timeValue, int levelValue){
		this.timeValue = timeValue;
		this.levelValue = levelValue;
	}

	public long getTimeValue() {
		return timeValue ;
	}

	public void setTimeValue(long timeValue) {
		this.timeValue = timeValue;
	}

	public int getLevelValue() {
		return levelValue;
	}

	public void setLevelValue(int levelValue) {
		this.levelValue = levelValue;
	}
}
