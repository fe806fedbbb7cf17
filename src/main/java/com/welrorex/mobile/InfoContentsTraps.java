/*
 * Wraps one description string, with a getter and a setter.
 */
package com.welrorex.mobile;

public class InfoContentsTraps {
	private String description;

	public InfoContentsTraps(String description) {
		super();
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
