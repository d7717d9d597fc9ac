/*
 * Holds the settings of one watch product, filled in by fastjson from one entry of the
 * projectCate.txt array through the setters. The factoryType and productType pair is the key
 * ProductFeaturesImpl matches on; the rest are per-feature boolean flags, a contact count and two
 * URLs. A key missing from the JSON leaves its field at the Java default: false for booleans, 0
 * for contactsNormalNum and null for strings. Being Serializable, an instance can go through
 * standard Java serialization.
 */
package com.obsalin.watch2.Iflytek.productmanager;

import java.io.Serializable;

/**
 * fastjson needs the implicit no-argument constructor and the public setters to build instances
 * from the JSON array.
 */
public class ProductModel implements Serializable {
	//终端类型---产品型号
	private String factoryType;
	/**
	 * Compared with equals against the watch's product type, so the JSON value must match exactly,
	 * including case.
	 */
	private String productType;
	//条款
	private String clauseUrl;
	/**
	 * Read through isTrack; fastjson maps the JSON key "track" to setTrack, and the other boolean
	 * flags follow the same pattern.
	 */
	private boolean track;
	private boolean fence;
	//数据控制
	private boolean dataControl;
	private boolean accurateStep;
	private boolean watchVolume;
	private boolean noDisturb;
	private boolean chat;
	private boolean volte;
	/**
	 * An int rather than Integer, so an absent key cannot be told apart from an explicit 0.
	 */
	private int contactsNormalNum;
	//使用统计
	private boolean usageStatistics;
	//时段切换
	private boolean timeSwitching;
	//上课时间段
	private boolean classTime;
	//闹钟模式
	private boolean alertMode;
	//省电模式
	private boolean powerSaveMode;
	//预留电量
	private boolean reservedPower;
	//WiFi
	private boolean wifi;
	//学习模式
	private boolean study;
    /**
     * Like clauseUrl, stays null when the product entry has no such key, so callers reading it
     * should expect null.
     */
    private String faqUrl;

    public String getFaqUrl() {
        return faqUrl;
    }

    public void setFaqUrl(String faqUrl) {
        this.faqUrl = faqUrl;
    }

    public boolean isStudy() {
		return study;
	}

	public void setStudy(boolean study) {
		this.study = study;
	}

	public boolean isWifi() {
		return wifi;
	}

	public void setWifi(boolean wifi) {
		this.wifi = wifi;
	}

	public boolean isReservedPower() {
		return reservedPower;
	}

	public void setReservedPower(boolean reservedPower) {
		this.reservedPower = reservedPower;
	}

	public boolean isPowerSaveMode() {
		return powerSaveMode;
	}
	public void setPowerSaveMode(boolean powerSaveMode) {
		this.powerSaveMode = powerSaveMode;
	}
	public boolean isAlertMode() {
		return alertMode;
	}
	public void setAlertMode(boolean alertMode) {
		this.alertMode = alertMode;
	}
	public boolean isClassTime() {
		return classTime;
	}

	public void setClassTime(boolean classTime) {
		this.classTime = classTime;
	}
	public boolean isTimeSwitching() {
		return timeSwitching;
	}
	public void setTimeSwitching(boolean timeSwitching) {
		this.timeSwitching = timeSwitching;
	}

	public boolean isUsageStatistics() {
		return usageStatistics;
	}

	public void setUsageStatistics(boolean usageStatistics) {
		this.usageStatistics = usageStatistics;
	}

	public int getContactsNormalNum() {
		return contactsNormalNum;
	}
	public void setContactsNormalNum(int contactsNormalNum) {
		this.contactsNormalNum = contactsNormalNum;
	}
	public boolean isVolte() {
		return volte;
	}

	public void setVolte(boolean volte) {
		this.volte = volte;
	}

	public boolean isChat() {
		return chat;
	}

	public void setChat(boolean chat) {
		this.chat = chat;
	}

	public boolean isNoDisturb() {
		return noDisturb;
	}
	public void setNoDisturb(boolean noDisturb) {
		this.noDisturb = noDisturb;
	}
	public boolean isWatchVolume() {
		return watchVolume;
	}
	public void setWatchVolume(boolean watchVolume) {
		this.watchVolume = watchVolume;
	}
	public boolean isAccurateStep() {
		return accurateStep;
	}
	public void setAccurateStep(boolean accurateStep) {
		this.accurateStep = accurateStep;
	}
	public String getFactoryType() {
		return factoryType;
	}
	public void setFactoryType(String factoryType) {
		this.factoryType = factoryType;
	}
	public boolean isTrack() {
		return track;
	}
	public void setTrack(boolean track) {
		this.track = track;
	}
	public boolean isFence() {
		return fence;
	}
	public void setFence(boolean fence) {
		this.fence = fence;
	}
	public String getClauseUrl() {
		return clauseUrl;
	}
	public void setClauseUrl(String clauseUrl) {
		this.clauseUrl = clauseUrl;
	}
	public String getProductType() {
		return productType;
	}
	public void setProductType(String productType) {
		this.productType = productType;
	}

	public boolean isDataControl() {
		return dataControl;
	}

	public void setDataControl(boolean dataControl) {
		this.dataControl = dataControl;
	}
}
