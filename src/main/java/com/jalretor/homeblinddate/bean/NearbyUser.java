/*
 * Describes another user together with a distance value: nickname, birthday, height, education,
 * sex, head image, province-to-town names, income range, contact handles, and the state of one red
 * packet (芳心券) tied to that user. Each field sits behind a plain getter/setter pair with no
 * checks, so every value comes back exactly as it was set. ShowUserInfo extends this class with a
 * fuller profile, and ReceivedAndPublish groups instances into four lists.
 */
package com.jalretor.homeblinddate.bean;

import java.io.Serializable;

public class NearbyUser implements Serializable {
	private static final long serialVersionUID = -7874848866825734619L;
	
	private double distance;// 距离
	private String nickername;// 昵称
	private long birthday;
	private int height;// 身高
	private String xueli;// 学历
	private String sex;// 性别
	private String headimage;// 头像
	/**
	 * Being an int, an unset value is 0, which by the codes above reads as not sent.
	 */
	private int hassendredpacket;// 是否已经发了芳心券 0:没有 1：已发
	private String send_message;
	private String end_message;// 结束的节点消息

	private String province_name;
	private String city_name;
	private String county_name;
	private String town_name;
	// 是否可见 1可见 0不可见（发芳心券的人可见）
	private int can_see_contact;

	/**
	 * qq and weixin come back as stored; nothing here hides them when can_see_contact is 0, so any
	 * masking has to happen before they are set.
	 */
	private String qq;
	private String weixin;
	private int id;

	/**
	 * minincome and maxincome are set independently, so callers keep min <= max themselves; both
	 * read 0 when unset.
	 */
	private int minincome;
	private int maxincome;
	/**
	 * redpacketid, money, redpacketsendtime and status describe a single red packet, so one object
	 * holds at most one; several packets for the same user need several objects.
	 */
	private int redpacketid;
	/**
	 * Binary double, so a value such as 0.1 is stored only approximately; round before display.
	 */
	private double money;
	private long redpacketsendtime;
	// 1 正常 2 为已领取 3：取消领取
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNickername() {
		return nickername;
	}

	public void setNickername(String nickername) {
		this.nickername = nickername;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getXueli() {
		return xueli;
	}

	public void setXueli(String xueli) {
		this.xueli = xueli;
	}

	public int getMinincome() {
		return minincome;
	}

	public void setMinincome(int minincome) {
		this.minincome = minincome;
	}

	public int getMaxincome() {
		return maxincome;
	}

	public void setMaxincome(int maxincome) {
		this.maxincome = maxincome;
	}

	public String getProvince_name() {
		return province_name;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getCounty_name() {
		return county_name;
	}

	public void setCounty_name(String county_name) {
		this.county_name = county_name;
	}

	public String getTown_name() {
		return town_name;
	}

	public void setTown_name(String town_name) {
		this.town_name = town_name;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getHeadimage() {
		return headimage;
	}

	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}

	public int getHassendredpacket() {
		return hassendredpacket;
	}

	public void setHassendredpacket(int hassendredpacket) {
		this.hassendredpacket = hassendredpacket;
	}

	public int getCan_see_contact() {
		return can_see_contact;
	}

	public void setCan_see_contact(int can_see_contact) {
		this.can_see_contact = can_see_contact;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public int getRedpacketid() {
		return redpacketid;
	}

	public void setRedpacketid(int redpacketid) {
		this.redpacketid = redpacketid;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public long getRedpacketsendtime() {
		return redpacketsendtime;
	}

	public void setRedpacketsendtime(long redpacketsendtime) {
		this.redpacketsendtime = redpacketsendtime;
	}

	/**
	 * An object whose status was never set returns 0, which is outside the 1 to 3 codes listed on
	 * the field.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}


	public String getSend_message() {
		// May be null when unset, as may end_message; neither is filled in by this class.
		return send_message;
	}

	public void setSend_message(String send_message) {
		this.send_message = send_message;
	}

	public String getEnd_message() {
		return end_message;
	}

	public void setEnd_message(String end_message) {
		this.end_message = end_message;
	}

}
