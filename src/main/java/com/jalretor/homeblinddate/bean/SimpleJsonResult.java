/*
 * Generic reply shape: an int result and a message, plus data, rows and sessionId, all kept as
 * strings. Callers read only what they need; MineChangeVoiceActivity, for one, reads data as the
 * saved voice path.
 */
package com.jalretor.homeblinddate.bean;

import java.io.Serializable;

public class SimpleJsonResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private int result;
	private String message;
	private String data;
	private String rows;
	private String sessionId;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getRows() {
		return rows;
	}

	public void setRows(String rows) {
		this.rows = rows;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
