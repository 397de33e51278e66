/*
 * A serializable bag of one account's profile fields, filled through setters; only account id,
 * user name, telephone, grade and course publish agency can be read back through getters.
 */
package com.gardebex.bfc.module.account.serverentity;

import java.io.Serializable;

/**
 * One account's user info, a row of the account app's userInfo table.
 */
public class UserInfoVo implements Serializable {
	/**
	 * Pinning the version id keeps serialized objects readable after compatible changes such as
	 * added fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Numeric fields default to 0 and text fields to null until their setter is called, so a value
	 * never set can't be told apart from a real 0.
	 */
	private int accountId;
	private String userName;
	private String email;
	private String mobilePhone;
	/**
	 * The numeric codes in state, role and temporary are stored as given; nothing here checks
	 * their range.
	 */
	private int state;
	private int parentId;
	private int currentId;
	private int accountInfoId;
	private String machineId;
	private String qq;
	private String telephone;
	private String sex;
	private int role;
	private int temporary;
	private int serialNumber;
	private int personCenterId;
	private String school;
	/**
	 * Birthday and the create and update times are kept as text, not dates, so they are stored
	 * without parsing or checks.
	 */
	private String birthday;
	private String grade;
	private String province;
	private String city;
	private String district;
	private int score;
	private String headPortrait;
	private String userAlias;
	private String personalSign;
	private String coursePublishAgency;
	private String areaId;
	private String userIndex;
	private String createTime;
	private String updateTime;

	/**
	 * Setters assign the argument as is, with no trimming, copying or null check.
	 */
	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	/**
	 * Reads the id given by setAccountId, or 0 if it was never called.
	 */
	public int getAccountId() {
		return accountId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Returns null until setUserName has been called.
	 */
	public String getUserName() {
		return userName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setCurrentId(int currentId) {
		this.currentId = currentId;
	}

	public void setAccountInfoId(int accountInfoId) {
		this.accountInfoId = accountInfoId;
	}

	public void setMachineId(String machineId) {
		this.machineId = machineId;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public void setTemporary(int temporary) {
		this.temporary = temporary;
	}

	public void setSerialNumber(int serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setPersonCenterId(int personCenterId) {
		this.personCenterId = personCenterId;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	/**
	 * Returns the grade text as set, with no conversion.
	 */
	public String getGrade() {
		return grade;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setHeadPortrait(String headPortrait) {
		this.headPortrait = headPortrait;
	}

	public void setUserAlias(String userAlias) {
		this.userAlias = userAlias;
	}

	public void setPersonalSign(String personalSign) {
		this.personalSign = personalSign;
	}

	public void setCoursePublishAgency(String coursePublishAgency) {
		this.coursePublishAgency = coursePublishAgency;
	}

	public String getCoursePublishAgency() {
		return coursePublishAgency;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public void setUserIndex(String userIndex) {
		this.userIndex = userIndex;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
