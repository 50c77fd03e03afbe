/*
 * Wraps a single string field named list, with its getter and setter.
 */
package com.jalretor.homeblinddate.bean;

public class ListData {
	private String list;

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}
}
