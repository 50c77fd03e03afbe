/*
 * Province record that adds a string id and a name to AreaSimpleInfo; ProvinceAdapter shows
 * province_name in each row of the province list.
 */
package com.jalretor.homeblinddate.bean;

import java.io.Serializable;

/**
 * 省
 */
public class ProvinceInfo extends AreaSimpleInfo implements Serializable {
	private static final long serialVersionUID = 1646602386178280908L;

	private String province_id;
	private String province_name;

	public String getProvince_id() {
		return province_id;
	}

	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}

	public String getProvince_name() {
		return province_name;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}
}
