/*
 * Serializable holder for one order number, kept as a string.
 */
package com.jalretor.homeblinddate.bean;

import java.io.Serializable;

public class OrderNo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String orderNo;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
}
