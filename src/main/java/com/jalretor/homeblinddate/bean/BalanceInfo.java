/*
 * Carries one user's money figures as a serializable bean: the current userbalance, a
 * send_message_money amount, sent and received totals for ZhaoQin and for red packets, and
 * system_money_scale. Every field is a double behind a plain getter/setter pair with no checks, so
 * any figure never set reads as 0.0.
 */
package com.jalretor.homeblinddate.bean;

import java.io.Serializable;

public class BalanceInfo implements Serializable {
	private static final long serialVersionUID = 1646602386178280908L;

	/**
	 * Amounts are binary doubles, so a sum such as 0.1 + 0.2 comes out as 0.30000000000000004;
	 * round before showing or comparing them.
	 */
	private double send_message_money;
	private double userbalance;
	private double sendZhaoQinAllMoney;
	private double sendRedPacketAllMoney;
	private double receiveZhaoQinAllMoney;

	private double receiveRedPacketAllMoney;
	/**
	 * No method here combines this value with the totals; callers read it through
	 * getSystem_money_scale and apply it themselves.
	 */
	private double system_money_scale;

	public double getSystem_money_scale() {
		return system_money_scale;
	}

	public void setSystem_money_scale(double system_money_scale) {
		this.system_money_scale = system_money_scale;
	}

	public double getSend_message_money() {
		return send_message_money;
	}

	public void setSend_message_money(double send_message_money) {
		this.send_message_money = send_message_money;
	}

	public double getUserbalance() {
		return userbalance;
	}

	public void setUserbalance(double userbalance) {
		this.userbalance = userbalance;
	}

	public double getSendZhaoQinAllMoney() {
		return sendZhaoQinAllMoney;
	}

	public void setSendZhaoQinAllMoney(double sendZhaoQinAllMoney) {
		this.sendZhaoQinAllMoney = sendZhaoQinAllMoney;
	}

	public double getSendRedPacketAllMoney() {
		return sendRedPacketAllMoney;
	}

	public void setSendRedPacketAllMoney(double sendRedPacketAllMoney) {
		this.sendRedPacketAllMoney = sendRedPacketAllMoney;
	}

	public double getReceiveZhaoQinAllMoney() {
		return receiveZhaoQinAllMoney;
	}

	public void setReceiveZhaoQinAllMoney(double receiveZhaoQinAllMoney) {
		this.receiveZhaoQinAllMoney = receiveZhaoQinAllMoney;
	}

	public double getReceiveRedPacketAllMoney() {
		return receiveRedPacketAllMoney;
	}

	public void setReceiveRedPacketAllMoney(double receiveRedPacketAllMoney) {
		this.receiveRedPacketAllMoney = receiveRedPacketAllMoney;
	}
}
