/*
 * Describes one ledger (flow) record as a serializable bean: amount, flow number, creation time,
 * third-party order and transaction numbers, linked order, callback time, type, status, the two
 * usernames and a description. Each field is reached through a plain getter/setter pair with no
 * validation.
 */
package com.jalretor.homeblinddate.bean;

import java.io.Serializable;

public class BillEntity implements Serializable {
	private static final long serialVersionUID = 1646602386178280908L;
	
	/**
	 * The amount is kept as text, so it must be parsed before any arithmetic, and whatever
	 * formatting the string carries is kept as given.
	 */
	private String amount;// 流水金额
	private String flowid; // 流水单号
	/**
	 * The only numeric field: an unset record reads 0 here, while every String field reads null.
	 */
	private long createdate; // 流水时间
	private String threeordercode;// 第三方订单号（充值的时候会有）
	private String assordercode;// 关联订单号
	/**
	 * Unlike createdate this time is a String, so the two times can't be compared without
	 * converting one of them.
	 */
	private String callbackdate; // 第三方回调时间
	private String otype;// 流水类型
	private String threetransaction_no;// 第三方交易单号
	private String ostatus; // 状态
	private String username;
	/**
	 * Counterpart user of the flow beside username; the accessors keep this spelling, getTousernam
	 * and setTousernam.
	 */
	private String tousernam;
	private String odesc;
	
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getFlowid() {
		return flowid;
	}

	public void setFlowid(String flowid) {
		this.flowid = flowid;
	}

	public long getCreatedate() {
		return createdate;
	}

	public void setCreatedate(long createdate) {
		this.createdate = createdate;
	}

	public String getThreeordercode() {
		return threeordercode;
	}

	public void setThreeordercode(String threeordercode) {
		this.threeordercode = threeordercode;
	}

	public String getAssordercode() {
		return assordercode;
	}

	public void setAssordercode(String assordercode) {
		this.assordercode = assordercode;
	}

	public String getCallbackdate() {
		return callbackdate;
	}

	public void setCallbackdate(String callbackdate) {
		this.callbackdate = callbackdate;
	}

	public String getOtype() {
		return otype;
	}

	public void setOtype(String otype) {
		this.otype = otype;
	}

	public String getThreetransaction_no() {
		return threetransaction_no;
	}

	public void setThreetransaction_no(String threetransaction_no) {
		this.threetransaction_no = threetransaction_no;
	}

	public String getOstatus() {
		return ostatus;
	}

	public void setOstatus(String ostatus) {
		this.ostatus = ostatus;
	}

	public String getTousernam() {
		return tousernam;
	}

	public void setTousernam(String tousernam) {
		this.tousernam = tousernam;
	}

	public String getOdesc() {
		return odesc;
	}

	public void setOdesc(String odesc) {
		this.odesc = odesc;
	}
}
