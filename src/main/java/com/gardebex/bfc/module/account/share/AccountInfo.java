/*
 * Holds the string keys and values shared by account requests, responses and user-profile records,
 * plus three lookup tables built once when the class loads. A numeric error code becomes an error
 * string through ERROR_CODE_MAP, whose values are the VALUE_ERROR_ constants declared further
 * down. USER_INFO_KEY_LIST names the profile fields, and UNUSER_KEY4NET_REQUEST_LIST names bundle
 * keys kept out of network requests. Two static blocks fill these tables in textual order, and no
 * other code in this class changes them afterwards.
 */
package com.gardebex.bfc.module.account.share;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A constant holder only; the private constructor keeps it from being instantiated, so every
 * member is reached through the class name.
 */
public class AccountInfo {

    private AccountInfo() {
    }

    //获取错误码的Map
    public static final SparseArray<String> ERROR_CODE_MAP = new SparseArray<String>();

    static {
        // This block may refer to VALUE_ERROR_ constants declared further down because each is a
        // compile-time constant string, inlined when compiled; if one were made a value computed
        // at run time, its entry here would be stored as null. A code with no entry makes
        // ERROR_CODE_MAP.get return null, so callers need their own fallback string.
        ERROR_CODE_MAP.put(100001, AccountInfo.VALUE_ERROR_LOGIN_TIMEOUT);
        ERROR_CODE_MAP.put(100002, AccountInfo.VALUE_ERROR_NO_AUTHORITY);

        ERROR_CODE_MAP.put(100003, AccountInfo.VALUE_ERROR_NAME_PASSWORD_NULL);
        ERROR_CODE_MAP.put(100004, AccountInfo.VALUE_ERROR_NAME_ALREADY_EXIST);
        ERROR_CODE_MAP.put(100005, AccountInfo.VALUE_ERROR_USER_NAME_DO_NOT_EXIST);

        ERROR_CODE_MAP.put(100006, AccountInfo.VALUE_ERROR_INVALID_USER_NAME);
        ERROR_CODE_MAP.put(100007, AccountInfo.VALUE_ERROR_INVALID_PASSWORD);
        ERROR_CODE_MAP.put(100008, AccountInfo.VALUE_ERROR_WRONG_PASSWORD);

        ERROR_CODE_MAP.put(100011, AccountInfo.VALUE_ERROR_OTHER_LOCAL_LOGIN);

        // SparseArray keeps its keys sorted and finds them by binary search, so the order of these
        // put calls does not matter, while a repeated key would silently replace the earlier
        // string.
        ERROR_CODE_MAP.put(101001, AccountInfo.VALUE_ERROR_SEVER_RET_ONLY_FAIL);
        // 101003 and 101004 map to the same string, so a caller holding only the string cannot
        // tell which of the two codes arrived.
        ERROR_CODE_MAP.put(101003, AccountInfo.VALUE_ERROR_ILLEGAL_ARGUMENT);
        ERROR_CODE_MAP.put(101004, AccountInfo.VALUE_ERROR_ILLEGAL_ARGUMENT);

        ERROR_CODE_MAP.put(101005, AccountInfo.VALUE_ERROR_TIMEOUT);
        // The seven-digit key is an ordinary separate entry; a lookup of 101005 never falls back
        // to it or the other way round, since keys are matched exactly.
        ERROR_CODE_MAP.put(1010051, AccountInfo.VALUE_ERROR_TIMEOUT_READ);

        ERROR_CODE_MAP.put(101006, AccountInfo.VALUE_ERROR_CAPTCHA);

        // 102001 and 103001 yield equal text, because VALUE_ERROR_SERVER_OTHER and
        // VALUE_ERROR_SERVER_OTHER_ERROR both hold "SERVER_OTHER_ERROR".
        ERROR_CODE_MAP.put(102001, AccountInfo.VALUE_ERROR_SERVER_OTHER);
        ERROR_CODE_MAP.put(102101, AccountInfo.VALUE_ERROR_SERVER_IO_EXCEPTION);
        ERROR_CODE_MAP.put(102201, AccountInfo.VALUE_ERROR_SERVER_RUNRIME_EXCEPTION);
        ERROR_CODE_MAP.put(1023701,
                AccountInfo.VALUE_ERROR_SERVER_DATABASE_EXCEPTION);
        ERROR_CODE_MAP.put(102801, AccountInfo.VALUE_ERROR_SERVER_HTTP_EXCEPTION);
        ERROR_CODE_MAP.put(102901, AccountInfo.VALUE_ERROR_SERVER_CACHE_EXCEPTION);
        ERROR_CODE_MAP.put(103001, AccountInfo.VALUE_ERROR_SERVER_OTHER_ERROR);

        // 200110 is the only key outside the 100000 to 103999 and seven-digit ranges above.
        ERROR_CODE_MAP.put(200110, AccountInfo.VALUE_ERROR_OFFLINE_REGISTER_MODEL);
    }

    //注册所用字段
    public static final String KEY_REGIST_NAME = "userName";
    public static final String KEY_PASSWORD = "password";

    //验证码所用字段
    public static final String KEY_CAPTCHA_ID = "codeKey";//验证码ID
    public static final String KEY_CAPTCHA_MOBILE_ANSWER = "telephoneCode";//验证码答案
    public static final String KEY_CAPTCHA_PICTURE_ANSWER = "pictureCode";//图片验证码答案

    //登录注销所用字段
    public static final String KEY_LOGIN_NAME = "loginName";
    public static final String KEY_LOGIN_MODE = "loginMode";
    public static final String KEY_MACHINE_ID = "machineId";

    //登录返回字段
    public static final String KEY_LOGIN_COUNT = "count";

    //修改密码所用字段
    public static final String KEY_OLD_PASSWORD = "oldPassword";
    public static final String KEY_NEW_PASSWORD = "newPassword";

    //获取，修改子用户所用字段
    public static final String KEY_COMMON_GET_DATE = "COMMON_GET_DATE";
    public static final String KEY_CHILD_USER_ID = "KEY_CHILD_USER_ID";
    public static final String KEY_CHILD_USER_NAME = "KEY_CHILD_USER_NAME";

    //公共
    public static final String KEY_COMMON_URL = "COMMON_URL";
    public static final String KF2_SERVER_URL = "http://172.28.14.109:8080";
    public static final String ACCOUNT_SERVICE_ACTION = "com.gardebex.bfc.module.account.BIND";
    public static final String ACCOUNT_BROADCAST_ACTION = "com.gardebex.bfc.module.account.NOTIFY";
    public static final String KEY_LISTENER_ID = "listener_id";

    /** 请求与响应字段 */
    public static final String KEY_REQTYPE = "REQUESTTYPE";
    public static final String KEY_ERROR_CODE = "ERROR_CODE";
    /**
     * Holds the same text as KEY_REGIST_NAME, so a bundle field written under either constant is
     * read back under the other.
     */
    public static final String KEY_CHILD_USERNAME = "userName";
    public static final String KEY_RESPCODE = "RESPONSETCODE";
    public static final String KEY_RESPTYPE = "RESPONSETTYPE";
    public static final String KEY_REQ_MODE = "REQUEST_MODE";
    /**
     * Request and response type constants come in pairs; most pairs differ in text, so a handler
     * comparing a response must use the response constant rather than the request one.
     */
    public static final String VALUE_REQTYPE_REGISTER = "REQTYPE_REGISTER";
    public static final String VALUE_RESPTYPE_REGISTER = "RESPONSE_TYPE_REGISTER";
    public static final String VALUE_REQTYPE_LOGIN = "REQTYPE_LOGIN";
    public static final String VALUE_RESPTYPE_LOGIN = "RESPONSE_TYPE_LOGIN";
    public static final String VALUE_REQTYPE_HAS_LOGIN = "REQTYPE_HAS_LOGIN";
    public static final String VALUE_RESPTYPE_HAS_LOGIN = "RESPONSE_TYPE_HAS_LOGIN";
    public static final String VALUE_REQTYPE_LOGOUT = "REQTYPE_LOGOUT";
    public static final String VALUE_RESPTYPE_LOGOUT = "RESPONSE_TYPE_LOGOUT";
    public static final String VALUE_REQTYPE_GET_USERINFO = "REQTYPE_GETUSERINFO";
    public static final String VALUE_RESPTYPE_GET_USERINFO = "RESPONSE_TYPE_GET_USERINFO";
    public static final String VALUE_REQTYPE_UPDATE_USERINFO = "REQTYPE_UPDATEUSERINFO";
    /**
     * The update response text says SET while its request says UPDATE, so neither can be built
     * from the other by string replacement.
     */
    public static final String VALUE_RESPTYPE_UPDATE_USERINFO = "RESPONSE_TYPE_SET_USERINFO";
    public static final String VALUE_RESPCODE_SUCCESS = "RESPONSETCODE_SUCCESS";//成功
    public static final String VALUE_RESPCODE_FAIL = "RESPONSETCODE_FAIL";//失败
    public static final String VALUE_REQTYPE_CHANGE_PASSWORD = "REQTYPE_CHANGE_PASSWORD";//修改密码请求类型
    public static final String VALUE_RESPTYPE_CHANGE_PASSWOED = "RESPONSE_TYPE_CHANGE_PASSWORD";//修改密码响应类型
    public static final String VALUE_REQTYPE_RESET_PASSWORD = "REQTYPE_RESET_PASSWORD";//重置密码请求类型
    public static final String VALUE_RESPTYPE_RESET_PASSWORD = "RESPONSE_RESET_PASSWORD";//重置密码响应类型
    /**
     * Values for the key KEY_REQ_MODE; that key also sits in UNUSER_KEY4NET_REQUEST_LIST below.
     */
    public static final String VALUE_REQ_MODE_LOCAL = "LOCAL_REQUEST";
    public static final String VALUE_REQ_MODE_REMOTE = "REMOTE_REQUEST";

    /**
     * Values from here down are what ERROR_CODE_MAP returns; VALUE_ERROR_UNKNOWN,
     * VALUE_ERROR_IS_NO_NET_WORK, VALUE_ERROR_NO_LOGIN, VALUE_ERROR_NAME_PASSWORD,
     * VALUE_ERROR_SERVER_RETNULL and VALUE_ERROR_IS_NO_CHILDE_USER have no code in the map and can
     * only be used by name.
     */
    public static final String VALUE_ERROR_LOGIN_TIMEOUT = "LOGIN_TIMEOUT";
    public static final String VALUE_ERROR_NO_AUTHORITY = "NO_AUTHORITY";
    public static final String VALUE_ERROR_SERVER_RUNRIME_EXCEPTION = "SERVER_RUNRIME_EXCEPTION";
    public static final String VALUE_ERROR_SERVER_OTHER_ERROR = "SERVER_OTHER_ERROR";
    public static final String VALUE_ERROR_NAME_PASSWORD_NULL = "NAME_PASSWORD_IS_NULL";
    public static final String VALUE_ERROR_NAME_PASSWORD = "NAME_PASSWORD_ERROR";
    public static final String VALUE_ERROR_UNKNOWN = "UNKNOWN_ERROR";
    public static final String VALUE_ERROR_IS_NO_NET_WORK = "IS_NO_NET_WORK";
    public static final String VALUE_ERROR_NO_LOGIN = "NO_LOGIN";
    public static final String VALUE_ERROR_SEVER_RET_ONLY_FAIL = "SEVER_RET_ONLY_FAIL";
    public static final String VALUE_ERROR_NAME_ALREADY_EXIST = "NAME_ALREADY_EXIST_ERROR";
    public static final String VALUE_ERROR_USER_NAME_DO_NOT_EXIST = "USER_NAME_DO_NOT_EXIST_ERROR";
    public static final String VALUE_ERROR_INVALID_USER_NAME = "INVALID_USER_NAME_ERROR";
    public static final String VALUE_ERROR_INVALID_PASSWORD = "INVALID_PASSWORD_ERROR";
    /**
     * Differs from VALUE_ERROR_INVALID_PASSWORD, so codes 100007 and 100008 produce distinct
     * strings.
     */
    public static final String VALUE_ERROR_WRONG_PASSWORD = "INVALID_WRONG_PASSWORD";
    public static final String VALUE_ERROR_OFFLINE_REGISTER_MODEL = "OFFLINE_REGISTER_MODEL";
    public static final String VALUE_ERROR_OTHER_LOCAL_LOGIN = "OTHER_LOCAL_LOGIN";
    public static final String VALUE_ERROR_SERVER_IO_EXCEPTION = "SERVER_IO_EXCEPTION";
    public static final String VALUE_ERROR_SERVER_HTTP_EXCEPTION = "SERVER_HTTP_REQUEST_EXCEPTION";
    public static final String VALUE_ERROR_SERVER_DATABASE_EXCEPTION = "SERVER_DATABASE_EXCEPTION";
    public static final String VALUE_ERROR_SERVER_CACHE_EXCEPTION = "SERVER_CACHE_EXCEPTION";
    /**
     * Equal in text to VALUE_ERROR_SERVER_OTHER_ERROR, so an equals test against either constant
     * matches both.
     */
    public static final String VALUE_ERROR_SERVER_OTHER = "SERVER_OTHER_ERROR";
    public static final String VALUE_ERROR_SERVER_RETNULL = "SERVER_RETNULL_ERROR";
    public static final String VALUE_ERROR_IS_NO_CHILDE_USER = "IS_NO_CHILDE_USER";
    public static final String VALUE_ERROR_ILLEGAL_ARGUMENT = "ILLEGAL_ARGUMENT";
    public static final String VALUE_ERROR_TIMEOUT_READ = "TIMEOUT_READ";
    public static final String VALUE_ERROR_TIMEOUT = "TIMEOUT";
    /** 验证码错误 */
    public static final String VALUE_ERROR_CAPTCHA = "CAPTCHA_ERROR";

    /** 登录方式 */
    public static final String VALUE_MODE_ONLINE = "online";//在线登录
    public static final String VALUE_MODE_OFFLINE = "offline";//离线登录
    /**
     * String comparison is case-sensitive, and this mode is upper case while the other three are
     * not, so its text must be copied exactly.
     */
    public static final String VALUE_MODE_OFFLINE_REGISTER = "OFFLINE_REGISTER";//注册后，本地登录
    public static final String VALUE_MODE_NONE_LOGIN = "noneLogin";//不登录

    /** 子用户变量 */
    public static final String KEY_CHILD_REQTYPE = "CHILDREQUESTTYPE";
    public static final String KEY_CHILD_RESPTYPE = "CHILDRESPTYPE";

    /** 子用户请求与响应类型 */
    public static final String VALUE_REQTYPE_ADD_CHILD_USERINFO = "ADD_CHILD_USERINFO";
    public static final String VALUE_RESPTYPE_ADD_CHILD_USERINFO = "RESPONSETCODE_ADD_CHILD_USERINFO";
    public static final String VALUE_REQTYPE_UPDATE_CHILD_USERINFO = "REQTYPE_UPDATECHILDUSERINFO";
    public static final String VALUE_REQTYPE_DELETE_CHIRLD_USER = "DELETE_CHIRLD_USER";
    public static final String VALUE_RESPTYPE_DELETE_CHIRLD_USER = "RESPONSE_DELETE_CHIRLD_USER";
    /**
     * Holds the same text as VALUE_REQTYPE_GET_CHIRLD_USER two lines down, so an equals test
     * against one also matches the other.
     */
    public static final String VALUE_RESPTYPE_GET_CHIRLD_USER = "GET_CHIRLD_USER";
    public static final String VALUE_REQTYPE_GET_CHILD_USERINFO = "REQTYPE_GETCHILDUSERINFO";
    public static final String VALUE_REQTYPE_GET_CHIRLD_USER = "GET_CHIRLD_USER";
    public static final String VALUE_REQTYPE_COMMON = "REQTYPE_COMMON";
    public static final String VALUE_RESPTYPE_COMMON = "RESPONSE_TYPE_COMMON";
    public static final String KEY_CURRENT_ACCOUNT_OPERATE = "CURRENT_ACCOUNT_OPERATE";
    /**
     * Request and response constants here share one text as well, so a value alone cannot show
     * which of the two it stands for.
     */
    public static final String VALUE_REQTYPE_SWITCH_CHILD_USER = "SWITCH_CHILD_USER";
    public static final String VALUE_RESPTYPE_SWITCH_CHILD_USER = "SWITCH_CHILD_USER";

    /** 与服务端保持一致 */
    public static final String KEY_USERINDEX = "userIndex";//用户ID
    public static final String KEY_SEX = "sex";//用户性别
    /**
     * Not the same text as KEY_ACCOUNT_ID ("accountId") further down; only KEY_ACCOUNT_ID is
     * placed in USER_INFO_KEY_LIST.
     */
    public static final String KEY_ACCOUNTID = "accoutid";//用户外网ID
    public static final String KEY_QQ = "qq";//qq
    public static final String KEY_TELEPHONE = "telephone";//手机
    public static final String KEY_BIRTHDAY_YEAR = "birthday_year";//生日---年
    public static final String KEY_BIRTHDAY_MONTH = "birthday_month";//生日---月
    public static final String KEY_BIRTHDAY_DAY = "birthday_day";//生日---日
    public static final String KEY_USERALIAS = "userAlias";//用户昵称
    public static final String KEY_SCHOOL = "school";//学校
    public static final String KEY_GRADE = "grade";//年级
    public static final String KEY_PERSONAL_SIGN = "personalSign";//个性签名
    public static final String KEY_LOCATION_PROVINCE = "province";//地区--省
    public static final String KEY_LOCATION_CITY = "city";//地区--市
    public static final String KEY_LOCATION_DISTRICT = "district";//地区--县
    public static final String KEY_AVATAR = "headPortrait";//头像路径
    public static final String KEY_AREA_ID = "areaId";//地区id
    public static final String KEY_PRESS = "coursePublishAgency";//出版社
    public static final String KEY_ACCOUNT_ID = "accountId";//外网id
    public static final String KEY_LIST_USERINFO = "key_list_userInfo";

    /** 用户信息字段列表 */
    public static final List<String> USER_INFO_KEY_LIST = new ArrayList<String>();
    /** 不需要带入网络请求的字段 */
    public static final List<String> UNUSER_KEY4NET_REQUEST_LIST = new ArrayList<String>();

    static {

        // Twenty profile keys, starting with "userName" via KEY_CHILD_USERNAME. This block must
        // stay below the two list declarations, since it calls add on them and a static block runs
        // in textual order with the field initializers.
        USER_INFO_KEY_LIST.add(AccountInfo.KEY_CHILD_USERNAME);
        USER_INFO_KEY_LIST.add(AccountInfo.KEY_LOGIN_NAME);
        USER_INFO_KEY_LIST.add(AccountInfo.KEY_PRESS);
        USER_INFO_KEY_LIST.add(AccountInfo.KEY_AREA_ID);
        USER_INFO_KEY_LIST.add(AccountInfo.KEY_USERINDEX);
        USER_INFO_KEY_LIST.add(AccountInfo.KEY_ACCOUNT_ID);
        USER_INFO_KEY_LIST.add(AccountInfo.KEY_SEX);
        USER_INFO_KEY_LIST.add(AccountInfo.KEY_QQ);
        USER_INFO_KEY_LIST.add(AccountInfo.KEY_TELEPHONE);
        USER_INFO_KEY_LIST.add(AccountInfo.KEY_BIRTHDAY_YEAR);
        USER_INFO_KEY_LIST.add(AccountInfo.KEY_BIRTHDAY_MONTH);
        USER_INFO_KEY_LIST.add(AccountInfo.KEY_BIRTHDAY_DAY);
        USER_INFO_KEY_LIST.add(AccountInfo.KEY_USERALIAS);
        USER_INFO_KEY_LIST.add(AccountInfo.KEY_SCHOOL);
        USER_INFO_KEY_LIST.add(AccountInfo.KEY_GRADE);
        USER_INFO_KEY_LIST.add(AccountInfo.KEY_PERSONAL_SIGN);
        USER_INFO_KEY_LIST.add(AccountInfo.KEY_LOCATION_PROVINCE);
        USER_INFO_KEY_LIST.add(AccountInfo.KEY_LOCATION_CITY);
        USER_INFO_KEY_LIST.add(AccountInfo.KEY_LOCATION_DISTRICT);
        USER_INFO_KEY_LIST.add(AccountInfo.KEY_AVATAR);

        // Three bundle keys: request type, request mode and child request type. None of them
        // appears in USER_INFO_KEY_LIST, so the two lists do not overlap.
        UNUSER_KEY4NET_REQUEST_LIST.add(AccountInfo.KEY_REQTYPE);
        UNUSER_KEY4NET_REQUEST_LIST.add(AccountInfo.KEY_REQ_MODE);
        UNUSER_KEY4NET_REQUEST_LIST.add(AccountInfo.KEY_CHILD_REQTYPE);
    }

}
