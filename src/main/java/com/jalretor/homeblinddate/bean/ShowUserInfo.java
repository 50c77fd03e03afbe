/*
 * Holds the full profile of another user for display: account and login details, place names for
 * the home and live_ addresses, personal attributes, contact handles, partner criteria in the
 * courtship_ fields, and collect and red-packet flags. It extends NearbyUser but declares its own
 * private copies of many fields NearbyUser also has, and its getters and setters of those names
 * override the parent's, so through a ShowUserInfo they read and write only this class's copies.
 * Fields only NearbyUser holds, such as the red-packet id, money, send time, status and the send
 * and end messages, are still reached through the inherited accessors.
 */
package com.jalretor.homeblinddate.bean;

import java.io.Serializable;

/**
 * 对其他用户信息的封装类
 */
public class ShowUserInfo extends NearbyUser implements Serializable {
	/**
	 * Serialized data records this value; a stream written under a different UID fails to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -365235286002448285L;

	/**
	 * Fields from here on that share a name with NearbyUser's (sex, nickername, birthday, height,
	 * id, headimage, distance, the incomes) hide the parent's; since every matching setter is
	 * overridden here, the parent's copies are never written through a ShowUserInfo.
	 */
	private String username;
	private long createtime;
	private String sex;
	private String addressshow;
	/**
	 * Second address string beside addressshow; each has its own set of province-to-town name
	 * fields further down.
	 */
	private String live_addressshow;
	private String nickername;
	private long birthday;
	private int height;
	private int id;
	private String nation;// 民族
	private String headimage;
	private String photos; // 更多照片
	private double distance;
	private int maxincome;
	private int minincome;
	/**
	 * Double defaulting to 0.0; it has no link to BalanceInfo's userbalance, which is a separate
	 * object.
	 */
	private double userbalance;
	private int infofull;
	private String updatelock;

	private String introduce;
	private long lastlogintime;
	/**
	 * lastloginlon and lastloginlat are doubles while lastloginlonlat holds the same position as
	 * one string; nothing keeps the three in step, so whoever sets one sets the others.
	 */
	private double lastloginlon;
	private double lastloginlat;
	private int deleteflag;
	private String lastloginlonlat;
	private String lastloginaddress;
	// * 用户来源 (注册来源)
	// * 注册时：WX-微信注册；QQ-QQ注册；PT-平台注册
	private String usersource;
	// * 第三方userid (三方注册相关信息)
	private String three_userid;
	// * 用户最后登录设备类型 IOS | ANDROID
	private String devicetype;

	// 语音配音地址
	private String voicefile;
	// 语音标签
	private String voicestring;
	/**
	 * Defaults to false; its getter follows the boolean bean form isNeedRegisterInfo.
	 */
	private boolean needRegisterInfo;

	/**
	 * Kept as text next to the long birthday; neither is derived from the other here.
	 */
	private String yearofbirth;
	private String constellation;
	/**
	 * Plain int, 0 when unset.
	 */
	private int weight;
	private String vocation;
	private String companytype;
	private String parenttongzhu;

	private String maritalstatus;
	private String childrenstatus;
	private String housestatus;
	private String carstatus;
	/**
	 * Province, city, county and town names are separate strings with no link between levels, so a
	 * town can be set without its county; these four override NearbyUser's accessors, while the
	 * live_ set exists only in this class.
	 */
	private String province_name;
	private String city_name;
	private String county_name;
	private String town_name;
	private String live_province_name;
	private String live_city_name;
	private String live_county_name;
	private String live_town_name;
	/**
	 * 择偶条件
	 */
	private String courtship_addressshow;
	/**
	 * Stored as int but exposed through Integer getters by autoboxing, so those getters never
	 * return null; an unset bound reads 0.
	 */
	private int courtship_minage;
	private int courtship_maxage;
	private int courtship_minheight;
	private int courtship_maxheight;
	private String courtship_maritalstatus;
	private String courtship_liveaddressshow;
	/**
	 * Partner-criteria strings are free text with no set of allowed values enforced here.
	 */
	private String courtship_xueli;
	private String qq;
	private String weixin;
	private String xueli;
	/**
	 * hascollect and collectid are set independently; both read 0 when unset.
	 */
	private int hascollect;
	private int collectid;
	/**
	 * This and hassendredpacket shadow NearbyUser's fields of the same name; reads through a
	 * ShowUserInfo see only these copies.
	 */
	private int can_see_contact;

	private int hassendredpacket;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * 昵称
	 * 
	 * @return
	 */
	public String getNickername() {
		// Overrides NearbyUser's getter and returns this class's nickername, so a value sitting in
		// the parent's copy is not visible here.
		return nickername;
	}

	public void setNickername(String nickername) {
		this.nickername = nickername;
	}

	/**
	 * 性别
	 * 
	 * @return
	 */
	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * 距离
	 * 
	 * @return
	 */
	public double getDistance() {
		// Also an override; this distance is a separate double defaulting to 0.0.
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public String getAddressshow() {
		return addressshow;
	}

	public void setAddressshow(String addressshow) {
		this.addressshow = addressshow;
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

	public String getLive_addressshow() {
		return live_addressshow;
	}

	public void setLive_addressshow(String live_addressshow) {
		this.live_addressshow = live_addressshow;
	}

	public String getLive_province_name() {
		return live_province_name;
	}

	public void setLive_province_name(String live_province_name) {
		this.live_province_name = live_province_name;
	}

	public String getLive_city_name() {
		return live_city_name;
	}

	public void setLive_city_name(String live_city_name) {
		this.live_city_name = live_city_name;
	}

	public String getLive_county_name() {
		return live_county_name;
	}

	public void setLive_county_name(String live_county_name) {
		this.live_county_name = live_county_name;
	}

	public String getLive_town_name() {
		return live_town_name;
	}

	public void setLive_town_name(String live_town_name) {
		this.live_town_name = live_town_name;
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

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 收入范围
	 * 
	 * @return
	 */
	public int getMinincome() {
		// Returns only the lower bound despite the range note above; getMaxincome gives the upper
		// one, and neither is checked against the other.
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

	public String getMaritalstatus() {
		return maritalstatus;
	}

	public void setMaritalstatus(String maritalstatus) {
		this.maritalstatus = maritalstatus;
	}

	public String getChildrenstatus() {
		return childrenstatus;
	}

	public void setChildrenstatus(String childrenstatus) {
		this.childrenstatus = childrenstatus;
	}

	public String getHousestatus() {
		return housestatus;
	}

	public void setHousestatus(String housestatus) {
		this.housestatus = housestatus;
	}

	public String getCarstatus() {
		return carstatus;
	}

	public void setCarstatus(String carstatus) {
		this.carstatus = carstatus;
	}

	public String getHeadimage() {
		return headimage;
	}

	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}

	public String getPhotos() {
		return photos;
	}

	public void setPhotos(String photos) {
		this.photos = photos;
	}

	public double getUserbalance() {
		return userbalance;
	}

	public void setUserbalance(double userbalance) {
		this.userbalance = userbalance;
	}

	public String getVoicefile() {
		return voicefile;
	}

	public void setVoicefile(String voicefile) {
		this.voicefile = voicefile;
	}

	public int getInfofull() {
		return infofull;
	}

	public void setInfofull(int infofull) {
		this.infofull = infofull;
	}

	public String getUpdatelock() {
		return updatelock;
	}

	public void setUpdatelock(String updatelock) {
		this.updatelock = updatelock;
	}

	public String getLastloginaddress() {
		return lastloginaddress;
	}

	public void setLastloginaddress(String lastloginaddress) {
		this.lastloginaddress = lastloginaddress;
	}

	public long getLastlogintime() {
		return lastlogintime;
	}

	public void setLastlogintime(long lastlogintime) {
		this.lastlogintime = lastlogintime;
	}

	public double getLastloginlon() {
		return lastloginlon;
	}

	public void setLastloginlon(double lastloginlon) {
		this.lastloginlon = lastloginlon;
	}

	public double getLastloginlat() {
		return lastloginlat;
	}

	public void setLastloginlat(double lastloginlat) {
		this.lastloginlat = lastloginlat;
	}

	public int getDeleteflag() {
		return deleteflag;
	}

	public void setDeleteflag(int deleteflag) {
		this.deleteflag = deleteflag;
	}

	public String getXueli() {
		return xueli;
	}

	public void setXueli(String xueli) {
		this.xueli = xueli;
	}

	public String getLastloginlonlat() {
		// String form of the last login position, kept apart from the two double coordinates.
		return lastloginlonlat;
	}

	public void setLastloginlonlat(String lastloginlonlat) {
		this.lastloginlonlat = lastloginlonlat;
	}

	public String getDevicetype() {
		return devicetype;
	}

	public void setDevicetype(String devicetype) {
		this.devicetype = devicetype;
	}

	public String getVoicestring() {
		return voicestring;
	}

	public void setVoicestring(String voicestring) {
		this.voicestring = voicestring;
	}

	public boolean isNeedRegisterInfo() {
		return needRegisterInfo;
	}

	public void setNeedRegisterInfo(boolean needRegisterInfo) {
		this.needRegisterInfo = needRegisterInfo;
	}

	public String getUsersource() {
		return usersource;
	}

	public void setUsersource(String usersource) {
		this.usersource = usersource;
	}

	public String getThree_userid() {
		return three_userid;
	}

	public void setThree_userid(String three_userid) {
		this.three_userid = three_userid;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getNation() {
		return nation;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public String getYearofbirth() {
		return yearofbirth;
	}

	public void setYearofbirth(String yearofbirth) {
		this.yearofbirth = yearofbirth;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getVocation() {
		return vocation;
	}

	public void setVocation(String vocation) {
		this.vocation = vocation;
	}

	public String getCompanytype() {
		return companytype;
	}

	public void setCompanytype(String companytype) {
		this.companytype = companytype;
	}

	public String getParenttongzhu() {
		return parenttongzhu;
	}

	public void setParenttongzhu(String parenttongzhu) {
		this.parenttongzhu = parenttongzhu;
	}

	public int getHascollect() {
		return hascollect;
	}

	public void setHascollect(int hascollect) {
		this.hascollect = hascollect;
	}

	public int getCollectid() {
		return collectid;
	}

	public void setCollectid(int collectid) {
		this.collectid = collectid;
	}

	// 择偶条件
	public String getCourtship_addressshow() {
		return courtship_addressshow;
	}

	public void setCourtship_addressshow(String courtship_addressshow) {
		this.courtship_addressshow = courtship_addressshow;
	}

	/**
	 * Autoboxes the int field, so the result is never null.
	 */
	public Integer getCourtship_minage() {
		return courtship_minage;
	}

	/**
	 * Unboxes on assignment, so passing null throws NullPointerException; an int overload of this
	 * setter appears further down.
	 */
	public void setCourtship_minage(Integer courtship_minage) {
		this.courtship_minage = courtship_minage;
	}

	public Integer getCourtship_maxage() {
		return courtship_maxage;
	}

	public void setCourtship_maxage(Integer courtship_maxage) {
		this.courtship_maxage = courtship_maxage;
	}

	public Integer getCourtship_minheight() {
		return courtship_minheight;
	}

	public void setCourtship_minheight(Integer courtship_minheight) {
		this.courtship_minheight = courtship_minheight;
	}

	/**
	 * courtship_maxheight has only the int setter further down, with no Integer overload like the
	 * other three bounds.
	 */
	public Integer getCourtship_maxheight() {
		return courtship_maxheight;
	}

	/**
	 * Reads a field declared after these accessors, which Java allows anywhere in the class body.
	 */
	public int getCourtship_minincome() {
		return courtship_minincome;
	}

	public void setCourtship_minincome(int courtship_minincome) {
		this.courtship_minincome = courtship_minincome;
	}

	public int getCourtship_maxincome() {
		return courtship_maxincome;
	}

	public void setCourtship_maxincome(int courtship_maxincome) {
		this.courtship_maxincome = courtship_maxincome;
	}

	/**
	 * Income bounds of the partner criteria, plain ints with 0 as the unset value; min and max are
	 * set independently.
	 */
	private int courtship_minincome;
	private int courtship_maxincome;

	public String getCourtship_maritalstatus() {
		return courtship_maritalstatus;
	}

	public void setCourtship_maritalstatus(String courtship_maritalstatus) {
		this.courtship_maritalstatus = courtship_maritalstatus;
	}

	public String getCourtship_liveaddressshow() {
		return courtship_liveaddressshow;
	}

	public void setCourtship_liveaddressshow(String courtship_liveaddressshow) {
		this.courtship_liveaddressshow = courtship_liveaddressshow;
	}

	public String getCourtship_xueli() {
		return courtship_xueli;
	}

	public void setCourtship_xueli(String courtship_xueli) {
		this.courtship_xueli = courtship_xueli;
	}

	/**
	 * With both int and Integer versions of this setter, an int argument picks this one and an
	 * Integer the boxed one; a literal null compiles only against the Integer version.
	 */
	public void setCourtship_minage(int courtship_minage) {
		this.courtship_minage = courtship_minage;
	}

	public void setCourtship_maxage(int courtship_maxage) {
		this.courtship_maxage = courtship_maxage;
	}

	public void setCourtship_minheight(int courtship_minheight) {
		this.courtship_minheight = courtship_minheight;
	}

	/**
	 * Only setter for courtship_maxheight; an Integer argument unboxes to reach it, so null throws
	 * NullPointerException.
	 */
	public void setCourtship_maxheight(int courtship_maxheight) {
		this.courtship_maxheight = courtship_maxheight;
	}

	public int getHassendredpacket() {
		return hassendredpacket;
	}

	/**
	 * Writes this class's copy only; NearbyUser's hassendredpacket field stays untouched.
	 */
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
		// Returns the stored handle as is; can_see_contact is not consulted here.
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

}
