/*
 * The account record kept in the local user table through the orm4a annotations. It holds login
 * name, password, a token, the account id, the currently selected child user and a login mode. The
 * account id is the primary key. Two in-memory fields carry server UserInfoVo data and are not
 * annotated. Annotated string fields start as empty strings, or noneLogin for the mode, rather
 * than null. The non-null columns hold the account id, the current child name and id, and the
 * switch-task flag, and these must be set before saving.
 */
package com.gardebex.bfc.module.account.httpentity;

import com.gardebex.bfc.component.orm4a.field.DatabaseField;
import com.gardebex.bfc.component.orm4a.table.DatabaseTable;
import com.gardebex.bfc.module.account.serverentity.UserInfoVo;

import java.util.List;

@DatabaseTable(tableName = "user")
public class User {
	@DatabaseField(defaultValue = "")
	private String mUserName = "";
	@DatabaseField(defaultValue = "")
	private String mPassword = "";
	@DatabaseField(defaultValue = "")
	private String mSerialNumber = "";
	/**
	 * mAccountId is the table's id column, so saving two Users with the same account id targets
	 * the same row.
	 */
	@DatabaseField(canBeNull = false, id = true)
	private String mAccountId = "";
	@DatabaseField(canBeNull = false)
	private String mCurrenChildUserName = "";
	@DatabaseField(canBeNull = false)
	private String mCurrenChildUserID = "";
	/**
	 * The annotation default and the field initialiser agree on noneLogin, so a new User starts
	 * out in that mode.
	 */
	@DatabaseField(defaultValue = "noneLogin")
	private String mCurrentMode = "noneLogin";
	@DatabaseField(canBeNull = false)
	private boolean isSwitchTask = false;

	/**
	 * mUserInfoVo carries no DatabaseField annotation, unlike the fields above.
	 */
	private UserInfoVo mUserInfoVo = null;

	private List<UserInfoVo> mChildUserInfoVoList = null;

	public void setUserInfoVoList(List<UserInfoVo> userInfoVoList) {
		this.mChildUserInfoVoList = userInfoVoList;
	}

	public List<UserInfoVo> getUserInfoVoList() {
		return this.mChildUserInfoVoList;
	}

	public String getName() {
		return mUserName;
	}

	public void setName(String name) {
		this.mUserName = name;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String pwd) {
		this.mPassword = pwd;
	}

	public String getSerialNumber() {
		return mSerialNumber;
	}

	/**
	 * The token is stored in mSerialNumber, so it is read back through getSerialNumber; there is
	 * no getToken.
	 */
	public void setToken(String token) {
		this.mSerialNumber = token;
	}

	public String getmAccountId() {
		return mAccountId;
	}

	public void setmAccountId(String mAccountId) {
		this.mAccountId = mAccountId;
	}

	public UserInfoVo getmUserInfoVo() {
		return mUserInfoVo;
	}

	public void setmUserInfoVo(UserInfoVo mUserInfoVo) {
		this.mUserInfoVo = mUserInfoVo;
	}

	public String getmCurrentMode() {
		return mCurrentMode;
	}

	public void setmCurrentMode(String mCurrentMode) {
		this.mCurrentMode = mCurrentMode;
	}

	/**
	 * The child user name and ID are set separately, so a caller must update both to keep them
	 * consistent.
	 */
	public void setCurrentChildUserName(String childUserName) {
		this.mCurrenChildUserName = childUserName;
	}

	public String getCurrentChildUserName() {
		return mCurrenChildUserName;
	}

	public void setCurrentChildUserID(String childUserID) {
		this.mCurrenChildUserID = childUserID;
	}

	public String getCurrentChildUserID() {
		return mCurrenChildUserID;
	}

	public void setIsSwitchTask(boolean isSwitch) {
		this.isSwitchTask = isSwitch;
	}

	public boolean getIsSwitchTask() {
		return isSwitchTask;
	}
}
