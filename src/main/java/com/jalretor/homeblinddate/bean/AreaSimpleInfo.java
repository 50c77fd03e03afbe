/*
 * Holds an area's int id and its name_letter string as a serializable bean with plain accessors;
 * TownInfo extends it with town and county fields.
 */
package com.jalretor.homeblinddate.bean;

import java.io.Serializable;

public class AreaSimpleInfo implements Serializable {
	private static final long serialVersionUID = 1646602386178280908L;
	
	private int id;
	private String name_letter;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName_letter() {
		return name_letter;
	}

	public void setName_letter(String name_letter) {
		this.name_letter = name_letter;
	}
}
