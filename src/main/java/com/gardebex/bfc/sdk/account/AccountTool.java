/*
 * Provides static account helpers: three checks and one SMS send post form parameters through
 * HttpsUtil, parse the JSON reply into BaseResultInfo with Gson, and reduce its result code
 * through analyse and getErrorCode to a status string. The other half reads the signed-in user
 * from content providers. getUserInfoFromDbByCP joins the last row of the user table with the
 * userInfo row whose accountId matches the stored current child ID, and getGrade,
 * getCurrentUserGrade and getCurrentUserPress read fields off that result. Avatar bytes come from
 * a separate provider at CONTENT_URI. A pair of static fields holds a UserInfoVo and a list that
 * callers set, and only their getters read them.
 */
package com.gardebex.bfc.sdk.account;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.gardebex.bfc.module.account.bean.CommonLog;
import com.gardebex.bfc.module.account.serverentity.BaseResultInfo;
import com.gardebex.bfc.module.account.httpentity.User;
import com.gardebex.bfc.module.account.serverentity.UserInfoVo;
import com.gardebex.bfc.module.account.share.AccountInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds only static members and cannot be instantiated.
 */
public class AccountTool {

	/**
	 * Pattern Gson uses when a reply field is parsed into a Date; every request method builds its
	 * Gson with it.
	 */
	private static final String GSON_DATE_FORMAT = "yyyyMMddhhmmss";

	/**
	 * Returned by the check methods when analyse reports success.
	 */
	public static final String CHECK_OK = "check ok";

	/**
	 * Returned by checkCaptchaRight and checkMobileCaptcha for any server-side failure;
	 * checkUserNameAvailable returns the error name instead.
	 */
	public static final String CHECK_FAIL = "check fail";

	/**
	 * Returned by sendMobileCaptcha when the server reports success.
	 */
	public static final String SEND_SUCCESS = "send success";

	/**
	 * Returned by sendMobileCaptcha only when both attempts got no response.
	 */
	public static final String SEND_FAIL = "send fail";

	/**
	 * Server result codes mapped to error names; two codes share ILLEGAL_ARGUMENT and two share
	 * SERVER_OTHER_ERROR. getErrorCode looks names up in AccountInfo.ERROR_CODE_MAP, not in this
	 * map.
	 */
	public static final Map<Integer, String> ERROR_CODE_MAP = new HashMap<Integer, String>();

	static {
		ERROR_CODE_MAP.put(100001, "LOGIN_TIMEOUT");
		ERROR_CODE_MAP.put(100002, "NO_AUTHORITY");
		ERROR_CODE_MAP.put(100003, "NAME_PASSWORD_IS_NULL");
		ERROR_CODE_MAP.put(100004, "NAME_ALREADY_EXIST_ERROR");
		ERROR_CODE_MAP.put(100005, "USER_NAME_DO_NOT_EXIST_ERROR");
		ERROR_CODE_MAP.put(100006, "INVALID_USER_NAME_ERROR");
		ERROR_CODE_MAP.put(100007, "INVALID_PASSWORD_ERROR");
		ERROR_CODE_MAP.put(100008, "INVALID_WRONG_PASSWORD");
		ERROR_CODE_MAP.put(101003, "ILLEGAL_ARGUMENT");
		ERROR_CODE_MAP.put(101004, "ILLEGAL_ARGUMENT");
		ERROR_CODE_MAP.put(101005, "TIMEOUT");
		ERROR_CODE_MAP.put(101006, "CAPTCHA_ERROR");
		ERROR_CODE_MAP.put(102001, "SERVER_OTHER_ERROR");
		ERROR_CODE_MAP.put(102101, "SERVER_IO_EXCEPTION");
		ERROR_CODE_MAP.put(102201, "SERVER_RUNRIME_EXCEPTION");
		ERROR_CODE_MAP.put(1023701, "SERVER_DATABASE_EXCEPTION");
		ERROR_CODE_MAP.put(102801, "SERVER_HTTP_REQUEST_EXCEPTION");
		ERROR_CODE_MAP.put(102901, "SERVER_CACHE_EXCEPTION");
		ERROR_CODE_MAP.put(103001, "SERVER_OTHER_ERROR");
	}

	/**
	 * Authority of the provider that serves the avatar image column.
	 */
	public static final String AUTHORITY = "com.bbk.personal.content.MyContentProvider";

	/**
	 * Resolves to the infos table of that provider; getHead and getCurrentUserIconByte query it.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
					+ "/infos");

	private static final String TAG = "AccountTool";
	private static final String TAG_RESULT_STRING = "responseString:";
	/**
	 * Both network-failure markers carry the same text, so comparing with equals cannot tell which
	 * constant a result came from.
	 */
	public static final String SEND_FAIL_Net_NO_WORK = "check fail net no work";
	public static final String CHECK_FAIL_NET_NO_WORK = "check fail net no work";

	/**
	 * Shared logger; each request method logs the raw response text through it.
	 */
	private static CommonLog mLog = new CommonLog(TAG, true);

	private AccountTool() {
	}

	/**
	 * Stores the value in a static field, so every caller in the process sees it until it is
	 * replaced.
	 */
	public static void setUserInfoVo(UserInfoVo userinfovo) {
		mUserInfoVo = userinfovo;
	}

	public static void setUserInfoVoList(List<UserInfoVo> list) {
		mUserInfoVos = list;
	}

	public static UserInfoVo getUserInfoVo() {
		return mUserInfoVo;
	}

	public static List<UserInfoVo> getUserInfoVoList() {
		return mUserInfoVos;
	}

	/**
	 * Set and read only through the accessors above; the provider-reading methods never touch
	 * these fields.
	 */
	private static UserInfoVo mUserInfoVo = null;
	private static List<UserInfoVo> mUserInfoVos = null;

	/**
	 * Posts userName to /checkAccount. Returns CHECK_OK on result code 101002,
	 * CHECK_FAIL_NET_NO_WORK when HttpsUtil yields null, and otherwise whatever name analyse
	 * returns, such as UNKNOWN_ERROR for an unmapped code.
	 */
	public static String checkUserNameAvailable(Context context,
					String userName) {
		// A fresh Gson is built on every call; nothing is cached between requests.
		Gson gson = new GsonBuilder().setDateFormat(GSON_DATE_FORMAT)
						.create();
		String path = "/checkAccount";
		String responseString = null;

		BaseResultInfo result;
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		mLog.d("checkUserNameAvailable:" + userName);
		params.add(new BasicNameValuePair("userName", userName));

		// A null response is treated as no network, before any parsing.
		responseString = HttpsUtil
						.httpsPost(context, HttpsUtil.getUrlFromPath(path),
										params);
		if (responseString == null) {
			mLog.d("responseString is null.");
			return CHECK_FAIL_NET_NO_WORK;
		} else {
			mLog.d(TAG_RESULT_STRING + responseString);
		}
		// An empty body makes Gson return null, which analyse turns into SERVER_RETNULL_ERROR;
		// malformed JSON throws out of this method.
		result = gson.fromJson(responseString, BaseResultInfo.class);
		String resultcode = analyse(result);

		if ("RESPONSETCODE_SUCCESS".equals(resultcode)) {
			return CHECK_OK;
		}
		return resultcode;
	}

	/**
	 * Posts the captcha key and the typed picture code to /checkRandCode. Any non-success code
	 * collapses to CHECK_FAIL, so the specific error name is dropped.
	 */
	public static String checkCaptchaRight(Context context, String codeKey,
					String code) {
		Gson gson = new GsonBuilder().setDateFormat(GSON_DATE_FORMAT)
						.create();
		String path = "/checkRandCode";
		String responseString = null;
		BaseResultInfo result;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("codeKey", codeKey));
		params.add(new BasicNameValuePair("pictureCode", code));

		// The logged URL comes from HttpUtil, while the post itself uses HttpsUtil.getUrlFromPath.
		String url = HttpUtil.getUrlFromPath(path);
		mLog.d("url:" + url);
		responseString = HttpsUtil
						.httpsPost(context, HttpsUtil.getUrlFromPath(path),
										params);
		if (responseString == null) {
			return CHECK_FAIL_NET_NO_WORK;
		} else {
			mLog.d(TAG_RESULT_STRING + responseString);
		}
		result = gson.fromJson(responseString, BaseResultInfo.class);
		String resultcode = analyse(result);

		if ("RESPONSETCODE_SUCCESS".equals(resultcode)) {
			return CHECK_OK;
		}
		return CHECK_FAIL;
	}

	/**
	 * Posts the phone number and its SMS code to /checkMessage. It has the same three outcomes as
	 * checkCaptchaRight: CHECK_OK, the network marker, or CHECK_FAIL.
	 */
	public static String checkMobileCaptcha(Context context,
					String mobileNumber, String code) {
		Gson gson = new GsonBuilder().setDateFormat(GSON_DATE_FORMAT)
						.create();
		String path = "/checkMessage";
		String responseString = null;
		BaseResultInfo result;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("telephone", mobileNumber));
		params.add(new BasicNameValuePair("telephoneCode", code));

		responseString = HttpsUtil
						.httpsPost(context, HttpsUtil.getUrlFromPath(path),
										params);
		if (responseString == null) {
			return CHECK_FAIL_NET_NO_WORK;
		} else {
			mLog.d(TAG_RESULT_STRING + responseString);
		}
		result = gson.fromJson(responseString, BaseResultInfo.class);
		String resultcode = analyse(result);

		if ("RESPONSETCODE_SUCCESS".equals(resultcode)) {
			return CHECK_OK;
		}
		return CHECK_FAIL;
	}

	/**
	 * Asks /sendMessage to text a code to mobileNumber, sending the device model, package name,
	 * serial and a random ID along with it.
	 */
	public static String sendMobileCaptcha(Context context, String mobileNumber) {
		Gson gson = new GsonBuilder().setDateFormat(GSON_DATE_FORMAT)
						.create();
		String path = "/sendMessage";
		String responseString = null;
		BaseResultInfo result;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The model is upper-cased before it is sent, so a model reported as abc-1 goes out as
		// ABC-1.
		String model= Build.MODEL;
		System.out.println("model:"+model.toUpperCase());
		params.add(new BasicNameValuePair("machineType", model.toUpperCase()));
		params.add(new BasicNameValuePair("packageName", context
						.getPackageName()));
		params.add(new BasicNameValuePair("machineId", Build.SERIAL));
		params.add(new BasicNameValuePair("telephone", mobileNumber));
        // A random long rendered as decimal text, so it can carry a leading minus sign. A new
        // value is made per call, and both attempts reuse it.
        String random=new Random().nextLong()+"";
		params.add(new BasicNameValuePair("randomId",random));

		// --retry runs the body with retry at 2 and then 1, and stops at 0, so at most two posts
		// are made. The loop breaks early on the first non-null response.
		int retry = 3;
		while (--retry != 0) {
			mLog.v(TAG_RESULT_STRING + "sendMobileCaptcha run");
			responseString = HttpsUtil.httpsPost(context,
							HttpsUtil.getUrlFromPath(path), params);

			// retry > 0 always holds inside the body, so only a null response causes another try.
			if (responseString == null && retry > 0) {
				continue;
			} else {
				break;
			}
		}
        String resultcode;
		// Parsing happens only after the loop, on whichever response arrived.
		if (responseString != null) {
			mLog.d(TAG_RESULT_STRING + responseString);
			result = gson.fromJson(responseString, BaseResultInfo.class);
			resultcode = analyse(result);
			if ("RESPONSETCODE_SUCCESS".equals(resultcode)) {
				mLog.v(TAG_RESULT_STRING + "success");
				return SEND_SUCCESS;
			}
		} else {
			mLog.v(TAG_RESULT_STRING + "fail");
			return SEND_FAIL;
		}
		// A parsed failure returns the error name from analyse rather than SEND_FAIL.
		return resultcode;
	}

	/**
	 * Reduces a parsed reply to a status name. A null reply becomes SERVER_RETNULL_ERROR, result
	 * code 101002 becomes RESPONSETCODE_SUCCESS, and any other code is logged and looked up
	 * through getErrorCode.
	 */
	private static String analyse(final BaseResultInfo pojo) {
		String returnstr = null;
		if (pojo == null) {
			returnstr = "SERVER_RETNULL_ERROR";
		} else if (101002 == pojo.getResultCode()) {
			returnstr = "RESPONSETCODE_SUCCESS";
		} else {
			mLog.e("ResultPojoAnalisys" + "pojo.getCode()"
							+ pojo.getResultCode());
			returnstr = getErrorCode(pojo.getResultCode());
		}
		return returnstr;
	}

	/**
	 * A code absent from AccountInfo.ERROR_CODE_MAP, or mapped to an empty string, yields
	 * UNKNOWN_ERROR; TextUtils.isEmpty covers both null and empty.
	 */
	static String getErrorCode(int errorCode) {
		String result = AccountInfo.ERROR_CODE_MAP.get(errorCode);
		if (TextUtils.isEmpty(result)) {
			result = "UNKNOWN_ERROR";
		}
		return result;
	}

    /**
     * Reads the grade text from the child profile matched in getUserInfoFromDbByCP; returns null
     * when there is no user or no matched profile.
     */
    public static String getCurrentUserGrade(Context context) {
        String grade = null;
        User user = getUserInfoFromDbByCP(context);
        if (user != null && user.getmUserInfoVo() != null) {
            grade = user.getmUserInfoVo().getGrade();
        }
        return grade;
    }

    /**
     * Works like getCurrentUserGrade but returns the course publishing agency field instead.
     */
    public static String getCurrentUserPress(Context context) {
        String result = null;
        User user = getUserInfoFromDbByCP(context);
        if (user != null && user.getmUserInfoVo() != null) {
            result = user.getmUserInfoVo().getCoursePublishAgency();
        }
        return result;
    }

    /**
     * Column name of the avatar blob in the CONTENT_URI table.
     */
    public static final String USERS_IMG_FILE = "imageFile";

    /**
     * Maps the current child's grade text to a band: 1 for the three names on the first branch, 2
     * for the four names on the second, and 0 for anything else.
     */
    public static int getGrade(Context context) {
        String grade = null;
        User user = getUserInfoFromDbByCP(context);
        mLog.v("111");
        // With a user present, a null profile or a null grade falls through to the final return 0
        // without consulting the system setting.
        if (user != null) {
            mLog.v("777" + grade);
            if (user.getmUserInfoVo() != null) {
                mLog.v("888" + grade);
                if (null != user.getmUserInfoVo().getGrade()) {
                    grade = user.getmUserInfoVo().getGrade();
                    mLog.v("111" + grade);
                    if ("一年级".equals(grade) || "二年级".equals(grade) || "学龄前".equals(grade)) {
                        mLog.v("222" + grade);
                        return 1;
                    } else if ("三年级".equals(grade) || "四年级".equals(grade)
                            || "五年级".equals(grade) || "六年级".equals(grade)) {
                        mLog.v("333" + grade);
                        return 2;
                    } else {
                        mLog.v("44");
                        return 0;
                    }
                }
            }
        } else {
            mLog.v("444" + grade);
            // Without a user, the junior_mark system setting decides: 3 gives 1, 4 gives 2, and
            // any other value, including 0, gives 0.
            try {
                int i = Settings.System.getInt(context.getContentResolver(),
                        "junior_mark");
                if (i == 0) {
                    mLog.v("55");
                    return 0;
                }
                if (3 == i)
                {
                    return 1;
                } else if (4 == i)
                {
                    return 2;
                } else {
                    return 0;
                }
            } catch (Settings.SettingNotFoundException e) {
                // A missing setting throws SettingNotFoundException, which is printed here and
                // leads to the default 0 below.
                e.printStackTrace();
            }
        }
        mLog.v("66");
        return 0;
    }

    /**
     * Returns the avatar as a Bitmap, or null when no bytes were found or decoding fails.
     */
    public static Bitmap getHead(Context context) {

        ContentResolver resolver = context.getContentResolver();
        // This cursor is closed straight away without being read; the image bytes come from the
        // separate query in getCurrentUserIconByte.
        Cursor cursor = resolver.query(CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            cursor.close();
        }
        Bitmap icon = null;
        byte[] imageData = getCurrentUserIconByte(context);
        if (null != imageData) {
            icon = Bytes2Bimap(imageData);
        }
        return icon;
    }
	
	/**
	 * Returns null for an empty array. A null array throws on b.length, so callers check for null
	 * first, as getHead does. BitmapFactory returns null when the bytes are not a decodable image.
	 */
	public static Bitmap Bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

    /**
     * Reads the imageFile blob from every row of CONTENT_URI and keeps the last row's bytes.
     * Returns null when the cursor is null, has no rows, or a read throws before any row is read.
     */
    public static byte[] getCurrentUserIconByte(Context context) {
        byte[] imageByte = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CONTENT_URI,
                    new String[] { USERS_IMG_FILE }, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    imageByte = cursor.getBlob(cursor
                            .getColumnIndex(USERS_IMG_FILE));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in the finally block, so an exception while reading still
            // releases it.
            if (cursor != null) {
                cursor.close();
            }
        }

        return imageByte;
    }
	
	/**
	 * 获取用户信息列表
	 */
    public static List<UserInfoVo> getUserInfoListDbByCP(Context context) {
        // Returns every userInfo row as a UserInfoVo: null when the provider gives no cursor, and
        // an empty list when it has no rows. Exceptions from the query propagate, but the finally
        // block still closes the cursor.
        Cursor userInfoCursor = null;
        List<UserInfoVo> userInfoList = null;
        ContentResolver contentResolver = context.getContentResolver();
        Uri userInfoUri = Uri
                .parse("content://com.gardebex.bfc.app.accountprovider/"
                        + "userInfo");
        try {

            mLog.v("content://com.gardebex.bfc.app.accountprovider "
                            + "/userInfo");
            userInfoCursor = contentResolver.query(userInfoUri, null, null,
                            null, null);
            if (userInfoCursor != null) {
                userInfoList = transformToUserInfo(userInfoCursor);
            }
        } finally {
            if (userInfoCursor != null) {
                userInfoCursor.close();
            }
        }
        return userInfoList;
    }

    /**
     * 获取当前用户信息(单个)
     */
    public static User getUserInfoFromDbByCP(Context context) {

        // Builds the current User from the user table, then attaches the userInfo row whose
        // accountId matches the stored current child ID.
        ContentResolver contentResolver = context.getContentResolver();
        Uri userUri = Uri
                .parse("content://com.gardebex.bfc.app.accountprovider/"
                        + "user");
        Uri userInfoUri = Uri
                .parse("content://com.gardebex.bfc.app.accountprovider/"
                        + "userInfo");
        Cursor userCursor = null;
        Cursor userInfoCursor = null;
        User user = null;
        mLog.v("content://com.gardebex.bfc.app.accountprovider "
                        + "/userInfo");
        userCursor = contentResolver
                .query(userUri, null, null, null, null);
        // A null cursor, or one with no columns, means there is no user table data, so null is
        // returned after the cursor is closed.
        if (userCursor == null || userCursor.getColumnCount() == 0) {
            mLog.v("userCursor==null||userCursor.getColumnCount()==0 ");
            if (userCursor != null) {
                userCursor.close();
            }
            return user;
        }
        // transformToUser keeps the last row, so when there are several user rows only the final
        // one is used.
        User user1 = transformToUser(userCursor);
        userInfoCursor = contentResolver.query(userInfoUri, null,
                null, null, null);
        List<UserInfoVo> userInfoList = userInfoCursor == null ? null
                : transformToUserInfo(userInfoCursor);
        if (user1 == null) {
            mLog.e("警告 !没有用户!!!!!!\t");
        } else {
            mLog.v("\n id: " + user1.getmAccountId() + " name: "
                            + user1.getName() + " currentChildID: "
                            + user1.getCurrentChildUserID());
            if (userInfoList != null) {
                for (int i = 0; i < userInfoList.size(); i++) {
                    mLog.v("数据库查询到\t");
                    mLog.v("\n id: "
                                    + userInfoList.get(i).getAccountId()
                                    + " name: "
                                    + userInfoList.get(i).getUserName());
                    // The int accountId is turned into text to compare with the stored ID, so
                    // accountId 42 matches a stored "42". If several rows match, the last one
                    // wins.
                    if (TextUtils.equals(user1
                                    .getCurrentChildUserID(),
                                                    ""
                                                                    + userInfoList.get(i)
                                                                                    .getAccountId())) {
                        mLog.v("数据库查询到的ID和用戶记录的ID比对\t是"
                                        + user1.getCurrentChildUserName());

                        user1.setmUserInfoVo(userInfoList.get(i));
                        // After a match, the child user name field is set to the account ID text,
                        // not to the userName column.
                        user1.setCurrentChildUserName(""
                                        + userInfoList.get(i).getAccountId());
                    }
                }
            }
            user = user1;
        }
        if (userCursor != null) {
            userCursor.close();
        }

        if (userInfoCursor != null) {
            userInfoCursor.close();
        }
        // The whole list is attached even when no row matched the current child ID.
        if (user != null && userInfoList != null) {
            user.setUserInfoVoList(userInfoList);
        }
        return user;
    }

    /**
     * Reads every remaining row, from the cursor's current position, into a new UserInfoVo,
     * looking each column up by name. An empty cursor gives an empty list. The caller owns the
     * cursor and closes it.
     */
    public static List<UserInfoVo> transformToUserInfo(Cursor userInfoCursor) {
        List<UserInfoVo> userInfoVoList = new ArrayList<UserInfoVo>();
        while (userInfoCursor.moveToNext()) {
            UserInfoVo userInfoVo = new UserInfoVo();
            userInfoVo.setAccountId(userInfoCursor.getInt(userInfoCursor
                    .getColumnIndex("accountId")));
            userInfoVo.setUserName(userInfoCursor.getString(userInfoCursor
                    .getColumnIndex("userName")));
            userInfoVo.setEmail(userInfoCursor.getString(userInfoCursor
                    .getColumnIndex("email")));
            userInfoVo.setMobilePhone(userInfoCursor.getString(userInfoCursor
                    .getColumnIndex("mobilePhone")));
            userInfoVo.setState(userInfoCursor.getInt(userInfoCursor
                    .getColumnIndex("state")));
            userInfoVo.setParentId(userInfoCursor.getInt(userInfoCursor
                    .getColumnIndex("parentId")));
            userInfoVo.setCurrentId(userInfoCursor.getInt(userInfoCursor
                    .getColumnIndex("currentId")));
            userInfoVo.setAccountInfoId(userInfoCursor.getInt(userInfoCursor
                    .getColumnIndex("accountInfoId")));
            userInfoVo.setMachineId(userInfoCursor.getString(userInfoCursor
                    .getColumnIndex("machineId")));
            userInfoVo.setQq(userInfoCursor.getString(userInfoCursor
                    .getColumnIndex("qq")));
            userInfoVo.setTelephone(userInfoCursor.getString(userInfoCursor
                    .getColumnIndex("telephone")));
            userInfoVo.setSex(userInfoCursor.getString(userInfoCursor
                    .getColumnIndex("sex")));
            userInfoVo.setRole(userInfoCursor.getInt(userInfoCursor
                    .getColumnIndex("role")));
            userInfoVo.setTemporary(userInfoCursor.getInt(userInfoCursor
                    .getColumnIndex("temporary")));
            userInfoVo.setSerialNumber(userInfoCursor.getInt(userInfoCursor
                    .getColumnIndex("serialNumber")));
            userInfoVo.setPersonCenterId(userInfoCursor.getInt(userInfoCursor
                    .getColumnIndex("personCenterId")));
            userInfoVo.setSchool(userInfoCursor.getString(userInfoCursor
                    .getColumnIndex("school")));
            userInfoVo.setBirthday(userInfoCursor.getString(userInfoCursor
                    .getColumnIndex("birthday")));
            userInfoVo.setGrade(userInfoCursor.getString(userInfoCursor
                    .getColumnIndex("grade")));
            userInfoVo.setProvince(userInfoCursor.getString(userInfoCursor
                    .getColumnIndex("province")));
            userInfoVo.setCity(userInfoCursor.getString(userInfoCursor
                    .getColumnIndex("city")));
            userInfoVo.setDistrict(userInfoCursor.getString(userInfoCursor
                    .getColumnIndex("district")));
            userInfoVo.setScore(userInfoCursor.getInt(userInfoCursor
                    .getColumnIndex("score")));
            userInfoVo.setHeadPortrait(userInfoCursor.getString(userInfoCursor
                    .getColumnIndex("headPortrait")));
            userInfoVo.setUserAlias(userInfoCursor.getString(userInfoCursor
                    .getColumnIndex("userAlias")));
            userInfoVo.setPersonalSign(userInfoCursor.getString(userInfoCursor
                    .getColumnIndex("personalSign")));
            userInfoVo.setCoursePublishAgency(userInfoCursor
                    .getString(userInfoCursor
                            .getColumnIndex("coursePublishAgency")));

            userInfoVo.setAreaId(userInfoCursor.getString(userInfoCursor
                    .getColumnIndex("areaId")));
            userInfoVo.setUserIndex(userInfoCursor.getString(userInfoCursor
                    .getColumnIndex("userIndex")));
            userInfoVo.setCreateTime(userInfoCursor.getString(userInfoCursor
                    .getColumnIndex("createTime")));
            userInfoVo.setUpdateTime(userInfoCursor.getString(userInfoCursor
                    .getColumnIndex("updateTime")));
            // isUserInfoTask is read only so that it can be logged; it is not stored on the
            // UserInfoVo.
            int isUserInfoTask = userInfoCursor.getInt(userInfoCursor
                    .getColumnIndex("isUserInfoTask"));
            mLog.v("isSwich : " + isUserInfoTask + " ");

            userInfoVoList.add(userInfoVo);
        }
        return userInfoVoList;
    }

    /**
     * Reads rows into User objects, each replacing the last, so it returns the final row, or null
     * when there are none. The caller closes the cursor.
     */
    public static User transformToUser(Cursor userCursor) {
        User user = null;
        while (userCursor.moveToNext()) {
            user = new User();
            user.setName(userCursor.getString(userCursor
                    .getColumnIndex("mUserName")));
            user.setPassword(userCursor.getString(userCursor
                    .getColumnIndex("mPassword")));
            user.setToken(userCursor.getString(userCursor
                    .getColumnIndex("mSerialNumber")));
            user.setmAccountId(userCursor.getString(userCursor
                    .getColumnIndex("mAccountId")));
            user.setCurrentChildUserName(userCursor.getString(userCursor
                    .getColumnIndex("mCurrenChildUserName")));
            user.setCurrentChildUserID(userCursor.getString(userCursor
                    .getColumnIndex("mCurrenChildUserID")));
            user.setmCurrentMode(userCursor.getString(userCursor
                    .getColumnIndex("mCurrentMode")));
            int isSwitchTask = userCursor.getInt(userCursor
                    .getColumnIndex("isSwitchTask"));
            mLog.v("isSwich : " + isSwitchTask + " username: " + user.getName());
            // Any non-zero isSwitchTask value counts as true, so a value of 2 also sets it true.
            if (isSwitchTask == 0) {
                user.setIsSwitchTask(false);
            } else {
                user.setIsSwitchTask(true);
            }
        }
        return user;
    }

}
