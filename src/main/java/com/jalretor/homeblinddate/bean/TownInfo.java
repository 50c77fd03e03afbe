/*
 * Extends AreaSimpleInfo's id and name_letter with a town name, a town id and a county id, all
 * Strings, so the town and county ids are text while the inherited id stays an int.
 */
package com.jalretor.homeblinddate.bean;

import java.io.Serializable;

/**
 * 省市县镇用户信息公用类
 */
public class TownInfo<T> extends AreaSimpleInfo implements Serializable {
	private static final long serialVersionUID = 1646602386178280908L;

	private String town_name;
	private String town_id;
	private String county_id;

	public String getTown_name() {
		return town_name;
	}

	public void setTown_name(String town_name) {
		this.town_name = town_name;
	}

	public String getTown_id() {
		return town_id;
	}

	public void setTown_id(String town_id) {
		this.town_id = town_id;
	}

	public String getCounty_id() {
		return county_id;
	}

	public void setCounty_id(String county_id) {
		this.county_id = county_id;
	}
}
