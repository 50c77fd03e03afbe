/*
 * Plain Serializable record of one match request: an int id, opentime as a long, money as a
 * double, and the int status whose values the class comment lists.
 */
package com.jalretor.homeblinddate.bean;

import java.io.Serializable;

/**
 * 我发起的招亲：开放时间、金额、状态（1 正在招亲，2 可查看招亲榜，3 没人预约，4 支付失败）
 */
public class ZhaoQinEntity implements Serializable {
	private static final long serialVersionUID = -7874848866825734619L;

	private int id;
	private long opentime;
	private double money;
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getOpentime() {
		return opentime;
	}

	public void setOpentime(long opentime) {
		this.opentime = opentime;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
