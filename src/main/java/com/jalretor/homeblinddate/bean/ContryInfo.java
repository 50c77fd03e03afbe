/*
 * County record that adds a string id and a name to AreaSimpleInfo; ContyAdapter shows county_name
 * in each row of the county list.
 */
package com.jalretor.homeblinddate.bean;

import java.io.Serializable;

/**
 * 县
 */
public class ContryInfo extends AreaSimpleInfo implements Serializable {
	private static final long serialVersionUID = 1646602386178280908L;

	private String county_id;
	private String county_name;

	public String getCounty_id() {
		return county_id;
	}

	public void setCounty_id(String county_id) {
		this.county_id = county_id;
	}

	public String getCounty_name() {
		return county_name;
	}

	public void setCounty_name(String county_name) {
		this.county_name = county_name;
	}
}
