/*
 * Holds one picker entry: an int item and three text fields, all public and set once through the
 * constructor.
 */
package com.jalretor.homeblinddate.view.pickerview;

/**
 * 省市区选择
 */
public class ProvinceBean {
	public int item;
	public String content1;
	public String content2;
	public String content3;

	public ProvinceBean(int item, String content1, String content2,
			String content3) {
		super();
		this.item = item;
		this.content1 = content1;
		this.content2 = content2;
		this.content3 = content3;
	}

}
