/*
 * Serializable data holder for one record that joins a user's profile fields with fields of a
 * zhaoqin entry and its yuyue state. It has no behaviour beyond paired getters and setters, and
 * each of those stores or returns its field as is, with no checks or conversion. Until a setter
 * runs, numeric fields read as zero and String fields as null, so a caller cannot tell an unset
 * value from a real zero or an absent string.
 */
package com.jalretor.homeblinddate.bean;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so default Java serialization writes the whole object
 * without any custom writeObject or readObject.
 */
public class ZhaoQinUserEntity implements Serializable {

    /**
     * Pinned so serialization keeps accepting streams written by builds with a different field
     * list; after a field is renamed, old streams still load, but that field comes back at its
     * default value.
     */
    private static final long serialVersionUID = -7874848866825734619L;

private int id;
private String nickername;
private String sex;
/**
 * Held as a raw long, as are opentime, endtime and createtime; no unit or conversion is applied in
 * this class.
 */
private long birthday;
private int height;
private String xueli;
/**
 * minincome and maxincome are set independently, and nothing here ties one to the other or orders
 * them.
 */
private int minincome;
private int maxincome;
private String province_name;
private String city_name;
private String county_name;
private String town_name;
private String headimage;
/**
 * Int code read and written as given; its meaning, like that of status and yuyuestatus, is decided
 * by whoever fills the object.
 */
private int hasyuyue;
private int zhaoqinid;
private long opentime;
private String zhaoqinmessage;

private int status;

/**
 * The four money fields are doubles stored separately; no method derives one from another, so any
 * sum or ratio between them must be computed by callers.
 */
private double allmoney;
private double usergetmoney;
private double system_money;
private double system_money_scale;
private long endtime;
private long createtime;
private int yuyuenum;
private int yuyuestatus;
private double money;
/**
 * Int id, like id and zhaoqinid; zero is both the default and what an unset id reads as.
 */
private int yuyueuserid;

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

public String getHeadimage() {
    return headimage;
}

public void setHeadimage(String headimage) {
    this.headimage = headimage;
}

public int getZhaoqinid() {
    return zhaoqinid;
}

public void setZhaoqinid(int zhaoqinid) {
    this.zhaoqinid = zhaoqinid;
}

public long getOpentime() {
    return opentime;
}

public void setOpentime(long opentime) {
    this.opentime = opentime;
}

public String getZhaoqinmessage() {
    return zhaoqinmessage;
}

public void setZhaoqinmessage(String zhaoqinmessage) {
    this.zhaoqinmessage = zhaoqinmessage;
}

public int getStatus() {
    return status;
}

public void setStatus(int status) {
    this.status = status;
}

public int getHasyuyue() {
    return hasyuyue;
}

public void setHasyuyue(int hasyuyue) {
    this.hasyuyue = hasyuyue;
}

public double getAllmoney() {
    return allmoney;
}

public void setAllmoney(double allmoney) {
    this.allmoney = allmoney;
}

public double getUsergetmoney() {
    return usergetmoney;
}

public void setUsergetmoney(double usergetmoney) {
    this.usergetmoney = usergetmoney;
}

public double getSystem_money() {
    return system_money;
}

public void setSystem_money(double system_money) {
    this.system_money = system_money;
}

public double getSystem_money_scale() {
    return system_money_scale;
}

public void setSystem_money_scale(double system_money_scale) {
    this.system_money_scale = system_money_scale;
}

public long getEndtime() {
    return endtime;
}

public void setEndtime(long endtime) {
    this.endtime = endtime;
}

public long getCreatetime() {
    return createtime;
}

public void setCreatetime(long createtime) {
    this.createtime = createtime;
}

public int getYuyuenum() {
    return yuyuenum;
}

public void setYuyuenum(int yuyuenum) {
    this.yuyuenum = yuyuenum;
}

public int getYuyuestatus() {
    return yuyuestatus;
}

public void setYuyuestatus(int yuyuestatus) {
    this.yuyuestatus = yuyuestatus;
}

public double getMoney() {
    return money;
}

public void setMoney(double money) {
    this.money = money;
}

public int getYuyueuserid() {
    return yuyueuserid;
}

public void setYuyueuserid(int yuyueuserid) {
    this.yuyueuserid = yuyueuserid;
}


}
