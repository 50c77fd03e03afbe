/*
 * Event object that names its sender in from and carries string key-value conditions; both stay
 * null until they are set.
 */
package com.jalretor.homeblinddate.eventbus;

import java.util.Map;

public class MyEvent {
	private String from;
	private Map<String, String> conditions;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public Map<String, String> getConditions() {
		return conditions;
	}

	public void setConditions(Map<String, String> conditions) {
		this.conditions = conditions;
	}
}
