/*
 * Keeps the signed-in user's session, login flags and profile fields in one private
 * SharedPreferences file named "system_share", reached through a lazily created singleton. Each
 * setter writes one key and commits it at once, and each getter reads one key with a fixed
 * default. setUserInfo copies a ShowUserInfo into these keys field by field, getUserInfo builds a
 * fresh ShowUserInfo from them, and clear wipes every key in the file. The first getInstance call
 * opens the file, so MyApplication must already be able to supply a Context by then.
 */
package com.jalretor.homeblinddate.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalretor.homeblinddate.MyApplication;
import com.jalretor.homeblinddate.bean.ShowUserInfo;

public class SharePreUtil {
	/**
	 * Static, but assigned only by the private constructor, so it stays null until getInstance has
	 * run once; every accessor below reads through it.
	 */
	private static SharedPreferences mSharePre;

	/**
	 * Runs exactly once, when SysSharePresHolder is initialised.
	 */
	private SharePreUtil() {
		mSharePre = MyApplication.getContext()
				.getSharedPreferences("system_share", Context.MODE_PRIVATE);
	}

	/**
	 * The first call loads SysSharePresHolder, and JVM class initialisation creates the single
	 * instance once even when several threads call at the same time.
	 */
	public static SharePreUtil getInstance() {
		return SysSharePresHolder.INSTANCE;
	}

	public void setHasLogin(boolean isHasLogin) {
		// commit writes synchronously and blocks the calling thread until the write finishes; its
		// boolean result is ignored here and in every other setter.
		mSharePre.edit().putBoolean("user_has_login", isHasLogin).commit();
	}

	public boolean getHasLogin() {
		return mSharePre.getBoolean("user_has_login", false);
	}

	public void setFirstTimeRun(boolean firstTimeRun) {
		mSharePre.edit().putBoolean("first_time_run", firstTimeRun).commit();
	}

	public boolean getFirstTimeRun() {
		// Defaults to true, so a fresh install, or any state after clear(), reports a first run.
		return mSharePre.getBoolean("first_time_run", true);
	}

	public void setSession(String session) {
		mSharePre.edit().putString("session", session).commit();
	}

	public String getSession() {
		// An empty string means no session is stored; putString with null removes the key, so a
		// null session also reads back as "".
		return mSharePre.getString("session", "");
	}

	public void setUserPhone(String userPhone) {
		mSharePre.edit().putString("user_phone", userPhone).commit();
	}

	public String getUserPhone() {
		return mSharePre.getString("user_phone", "");
	}

	public void setUserPassword(String userPassword) {
		mSharePre.edit().putString("user_password", userPassword).commit();
	}

	public String getUserPassword() {
		return mSharePre.getString("user_password", "");
	}

	public void setUserId(int id) {
		mSharePre.edit().putInt("user_id", id).commit();
	}

	public int getUserId() {
		// Returns 0 when no user id has been stored.
		return mSharePre.getInt("user_id", 0);
	}

	public void setNickername(String user_nickername) {
		mSharePre.edit().putString("user_nickername", user_nickername)
				.commit();
	}

	public String getNickername() {
		return mSharePre.getString("user_nickername", "");
	}

	public void setUserSex(String user_sex) {
		mSharePre.edit().putString("user_sex", user_sex).commit();
	}

	public String getUserSex() {
		return mSharePre.getString("user_sex", "");
	}

	public void setAddressshow(String addressshow) {
		mSharePre.edit().putString("addressshow", addressshow).commit();
	}

	public String getAddressshow() {
		return mSharePre.getString("addressshow", "");
	}

	public void setHomeProvince(String province_name) {
		mSharePre.edit().putString("province_name", province_name).commit();
	}

	public String getHomeProvince() {
		return mSharePre.getString("province_name", "");
	}

	public void setHomeCity(String city_name) {
		mSharePre.edit().putString("city_name", city_name).commit();
	}

	public String getHomeCity() {
		return mSharePre.getString("city_name", "");
	}

	public void setHomeConty(String county_name) {
		mSharePre.edit().putString("county_name", county_name).commit();
	}

	public String getHomeConty() {
		return mSharePre.getString("county_name", "");
	}

	public void setHomeTown(String town_name) {
		mSharePre.edit().putString("town_name", town_name).commit();
	}

	public String getHomeTown() {
		return mSharePre.getString("town_name", "");
	}

	public void setLiveAddressShow(String live_addressshow) {
		mSharePre.edit().putString("live_addressshow", live_addressshow)
				.commit();
	}

	public String getLiveAddressShow() {
		return mSharePre.getString("live_addressshow", "");
	}

	public void setLiveProvince(String live_province_name) {
		mSharePre.edit()
				.putString("live_province_name", live_province_name).commit();
	}

	public String getLiveProvince() {
		return mSharePre.getString("live_province_name", "");
	}

	public void setLiveCity(String live_city_name) {
		mSharePre.edit().putString("live_city_name", live_city_name).commit();
	}

	public String getLiveCity() {
		return mSharePre.getString("live_city_name", "");
	}

	public void setLiveConty(String live_county_name) {
		mSharePre.edit()
				.putString("live_county_name", live_county_name).commit();
	}

	public String getLiveConty() {
		return mSharePre.getString("live_county_name", "");
	}

	public void setLiveTown(String live_town_name) {
		mSharePre.edit().putString("live_town_name", live_town_name).commit();
	}

	public String getLiveTown() {
		return mSharePre.getString("live_town_name", "");
	}

	public void setBirthday(long birthday) {
		mSharePre.edit().putLong("birthday", birthday).commit();
	}

	public long getBirthday() {
		return mSharePre.getLong("birthday", 0);
	}

	public void setHeight(int height) {
		mSharePre.edit().putInt("height", height).commit();
	}

	public int getHeight() {
		return mSharePre.getInt("height", 0);
	}

	public void setMinincome(int minincome) {
		mSharePre.edit().putInt("minincome", minincome).commit();
	}

	public int getMinincome() {
		return mSharePre.getInt("minincome", 0);
	}

	public void setMaxincome(int maxincome) {
		mSharePre.edit().putInt("maxincome", maxincome).commit();
	}

	public int getMaxincome() {
		return mSharePre.getInt("maxincome", 0);
	}

	public void setMaritalstatus(String maritalstatus) {
		mSharePre.edit().putString("maritalstatus", maritalstatus).commit();
	}

	public String getMaritalstatus() {
		return mSharePre.getString("maritalstatus", "");
	}

	public void setChildrenstatus(String childrenstatus) {
		mSharePre.edit().putString("childrenstatus", childrenstatus).commit();
	}

	public String getChildrenstatus() {
		return mSharePre.getString("childrenstatus", "");
	}

	public void setHousestatus(String housestatus) {
		mSharePre.edit().putString("housestatus", housestatus).commit();
	}

	public String getHousestatus() {
		return mSharePre.getString("housestatus", "");
	}

	public void setCarstatus(String carstatus) {
		mSharePre.edit().putString("carstatus", carstatus).commit();
	}

	public String getCarstatus() {
		return mSharePre.getString("carstatus", "");
	}

	public void setHeadimage(String headimage) {
		mSharePre.edit().putString("headimage", headimage).commit();
	}

	public String getHeadimage() {
		return mSharePre.getString("headimage", "");
	}

	public void setPhotos(String photos) {
		mSharePre.edit().putString("photos", photos).commit();
	}

	public String getPhotos() {
		return mSharePre.getString("photos", "");
	}

	public void setBalance(double userbalance) {
		// SharedPreferences has no double type, so the value is stored as its text form, which
		// keeps full double precision; for example 12.5 is saved as "12.5".
		mSharePre.edit().putString("userbalance", userbalance + "")
				.commit();
	}

	public double getBalance() {
		// With no stored value the default "0" parses to 0.0; a stored string that is not a number
		// makes parseDouble throw NumberFormatException, and within this class only setBalance
		// writes this key.
		return Double.parseDouble(mSharePre.getString("userbalance", "0"));
	}

	public void setVoicefile(String voicefile) {
		mSharePre.edit().putString("voicefile", voicefile).commit();
	}

	public String getVoicefile() {
		return mSharePre.getString("voicefile", "");
	}

	public void setVoiceString(String voiceString) {
		mSharePre.edit().putString("voiceString", voiceString).commit();
	}

	public String getVoiceString() {
		return mSharePre.getString("voiceString", "");
	}

	public void setInfofull(int infofull) {
		mSharePre.edit().putInt("infofull", infofull).commit();
	}

	public int getInfofull() {
		return mSharePre.getInt("infofull", 0);
	}

	public void setUpdatelock(String updatelock) {
		mSharePre.edit().putString("updatelock", updatelock).commit();
	}

	public String getUpdatelock() {
		return mSharePre.getString("updatelock", "");
	}

	public void setLastlogintime(long lastlogintime) {
		mSharePre.edit().putLong("lastlogintime", lastlogintime).commit();
	}

	public long getLastlogintime() {
		return mSharePre.getLong("lastlogintime", 0);
	}

	public void setLastloginlon(double lastloginlon) {
		// Uses the same double-as-text scheme as setBalance, and the latitude setter below does
		// too.
		mSharePre.edit().putString("lastloginlon", lastloginlon + "")
				.commit();
	}

	public double getLastloginlon() {
		// Returns 0.0 when nothing is stored.
		return Double.parseDouble(mSharePre.getString("lastloginlon", "0"));
	}

	public void setLastloginlat(double lastloginlat) {
		mSharePre.edit().putString("lastloginlat", lastloginlat + "")
				.commit();
	}

	public double getLastloginlat() {
		return Double.parseDouble(mSharePre.getString("lastloginlat", "0"));
	}

	public void setXueli(String xueli) {
		mSharePre.edit().putString("xueli", xueli).commit();
	}

	public String getXueli() {
		return mSharePre.getString("xueli", "");
	}

	public void setLastloginlonlat(String lastloginlonlat) {
		mSharePre.edit().putString("lastloginlonlat", lastloginlonlat).commit();
	}

	public String getLastloginlonlat() {
		return mSharePre.getString("lastloginlonlat", "");
	}

	public void setLastloginaddress(String lastloginaddress) {
		mSharePre.edit().putString("lastloginaddress", lastloginaddress)
				.commit();
	}

	public String getLastloginaddress() {
		return mSharePre.getString("lastloginaddress", "");
	}

	public void setNeedToUpdateData(boolean needToUpdateData) {
		// This key holds the ShowUserInfo needRegisterInfo flag, as setUserInfo and getUserInfo
		// map it.
		mSharePre.edit().putBoolean("need_to_update_data", needToUpdateData)
				.commit();
	}

	public boolean getNeedToUpdateData() {
		return mSharePre.getBoolean("need_to_update_data", false);
	}

	public void setUserWeixin(String weixin) {
		mSharePre.edit().putString("user_weixin", weixin).commit();
	}

	public String getUserWeixin() {
		return mSharePre.getString("user_weixin", "");
	}

	public void setUserQQ(String qq) {
		mSharePre.edit().putString("user_qq", qq).commit();
	}

	public String getUserQQ() {
		return mSharePre.getString("user_qq", "");
	}

	/**
	 * Makes 38 separate commits, one per field, so a reader running in between can see new and old
	 * values mixed. A null userInfo throws NullPointerException on the first getter, before
	 * anything is written. Null string fields remove their keys and read back as "". Session,
	 * login flag, password, first-run and tips flag are left unchanged.
	 */
	public void setUserInfo(ShowUserInfo userInfo) {
		// The stored phone key holds the ShowUserInfo username, and getUserInfo maps it back the
		// same way.
		setUserPhone(userInfo.getUsername());
		setUserId(userInfo.getId());
		setNickername(userInfo.getNickername());
		setUserSex(userInfo.getSex());
		setAddressshow(userInfo.getAddressshow());
		setHomeProvince(userInfo.getProvince_name());
		setHomeCity(userInfo.getCity_name());
		setHomeConty(userInfo.getCounty_name());
		setHomeTown(userInfo.getTown_name());
		setLiveAddressShow(userInfo.getLive_addressshow());
		setLiveProvince(userInfo.getLive_province_name());
		setLiveCity(userInfo.getLive_city_name());
		setLiveConty(userInfo.getLive_county_name());
		setLiveTown(userInfo.getLive_town_name());
		setBirthday(userInfo.getBirthday());
		setHeight(userInfo.getHeight());
		setMinincome(userInfo.getMinincome());
		setMaxincome(userInfo.getMaxincome());
		setMaritalstatus(userInfo.getMaritalstatus());
		setChildrenstatus(userInfo.getChildrenstatus());
		setHousestatus(userInfo.getHousestatus());
		setCarstatus(userInfo.getCarstatus());
		setHeadimage(userInfo.getHeadimage());
		setPhotos(userInfo.getPhotos());
		setBalance(userInfo.getUserbalance());
		setVoicefile(userInfo.getVoicefile());
		setVoiceString(userInfo.getVoicestring());
		setInfofull(userInfo.getInfofull());
		setUpdatelock(userInfo.getUpdatelock());
		setLastlogintime(userInfo.getLastlogintime());
		setLastloginlon(userInfo.getLastloginlon());
		setLastloginlat(userInfo.getLastloginlat());
		setXueli(userInfo.getXueli());
		setLastloginlonlat(userInfo.getLastloginlonlat());
		setLastloginaddress(userInfo.getLastloginaddress());
		setNeedToUpdateData(userInfo.isNeedRegisterInfo());
		setUserWeixin(userInfo.getWeixin());
		setUserQQ(userInfo.getQq());
	}

	public ShowUserInfo getUserInfo() {
		// Returns a new object on each call. Keys that are missing yield the getters' defaults,
		// and changes to the returned object are not saved until it is passed to setUserInfo.
		ShowUserInfo userInfo = new ShowUserInfo();
		userInfo.setUsername(getUserPhone());
		userInfo.setId(getUserId());
		userInfo.setNickername(getNickername());
		userInfo.setSex(getUserSex());
		userInfo.setAddressshow(getAddressshow());
		userInfo.setProvince_name(getHomeProvince());
		userInfo.setCity_name(getHomeCity());
		userInfo.setCounty_name(getHomeConty());
		userInfo.setTown_name(getHomeTown());
		userInfo.setLive_addressshow(getLiveAddressShow());
		userInfo.setLive_city_name(getLiveCity());
		userInfo.setLive_county_name(getLiveConty());
		userInfo.setLive_province_name(getLiveProvince());
		userInfo.setLive_town_name(getLiveTown());
		userInfo.setBirthday(getBirthday());
		userInfo.setHeight(getHeight());
		userInfo.setMinincome(getMinincome());
		userInfo.setMaxincome(getMaxincome());
		userInfo.setMaritalstatus(getMaritalstatus());
		userInfo.setChildrenstatus(getChildrenstatus());
		userInfo.setHousestatus(getHousestatus());
		userInfo.setCarstatus(getCarstatus());
		userInfo.setHeadimage(getHeadimage());
		userInfo.setPhotos(getPhotos());
		userInfo.setUserbalance(getBalance());
		userInfo.setVoicefile(getVoicefile());
		userInfo.setVoicestring(getVoiceString());
		userInfo.setInfofull(getInfofull());
		userInfo.setUpdatelock(getUpdatelock());
		userInfo.setLastloginaddress(getLastloginaddress());
		userInfo.setLastloginlat(getLastloginlat());
		userInfo.setLastloginlon(getLastloginlon());
		userInfo.setLastloginlonlat(getLastloginlonlat());
		userInfo.setLastlogintime(getLastlogintime());
		userInfo.setXueli(getXueli());
		userInfo.setNeedRegisterInfo(getNeedToUpdateData());
		userInfo.setWeixin(getUserWeixin());
		userInfo.setQq(getUserQQ());
		return userInfo;
	}

	public void clear() {
		// Removes every key in the file, including login, session, first-run and tips flags, so
		// afterwards getHasLogin returns false and getFirstTimeRun returns true.
		mSharePre.edit().clear().commit();
	}

	public void setShouxufeiTipsNoMore(boolean shouxufeiTipsNoMore) {
		mSharePre.edit()
				.putBoolean("shouxufeiTipsNoMore", shouxufeiTipsNoMore)
				.commit();
	}

	public boolean getShouxufeiTipsNoMore() {
		// Defaults to false until the flag has been stored.
		return mSharePre.getBoolean("shouxufeiTipsNoMore", false);
	}

	/**
	 * Holder class whose initialisation, triggered only by getInstance, builds the singleton
	 * lazily.
	 */
	private static class SysSharePresHolder {
		static final SharePreUtil INSTANCE = new SharePreUtil();
	}
}
