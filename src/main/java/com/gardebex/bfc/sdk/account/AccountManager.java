/*
 * Client-side singleton that binds to the account service in the BFC package, forwards request
 * maps to it, and turns broadcast replies into listener callbacks. getInstance checks the
 * installed BFC package and module support before building the single instance. Its constructor
 * starts and binds the service and registers a receiver for the NOTIFY action. Requests made
 * before the binder arrives are cached in mParamCacheList and sent in onServiceConnected. Replies
 * arrive as broadcasts, are flattened by processIntent into a string map and routed by
 * checkListenerCallback to the static listener list; destroy undoes the binding, receiver and
 * listener list so the next getInstance starts fresh.
 */
package com.gardebex.bfc.sdk.account;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.gardebex.bfc.module.account.bean.CommonLog;
import com.gardebex.bfc.module.account.serverentity.UserInfoVo;
import com.gardebex.bfc.module.account.share.AccountInfo;
import com.gardebex.bfc.module.account.share.IAccountManager;
import com.gardebex.bfc.util.exception.VersionException;
import com.gardebex.bfc.util.version.BFCInformationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AccountManager {

    /**
     * sdk开发的通用变量
     */
    private static final String TAG = "account_manager";
    /**
     * Minimum BFC versionCode; getInstance throws VersionException(2) for anything lower, so a
     * versionCode of 0 is rejected and 1 passes.
     */
    private static final int BFC_LOWEST_REQUIRE_VERSION_CODE = 1;

    /**
     * 单例模式
     */
    private static AccountManager sAccountManager = null;

    /**
     * account回调listener
     */
    private static List<IAccountListener> ACCOUNTLISTENER_LIST = new ArrayList<>();

    /**
     * AccountManager对应的Log类
     */
    private CommonLog mLog = new CommonLog(TAG, true);

    /**
     * 缓存参数
     */
    private List<Map<String, String>> mParamCacheList;

    /**
     * 上下文对象
     */
    private Context mContext = null;
    /**
     * service代理
     */
    private IAccountManager mAccountService = null;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    private AccountManager(Context context) {
        // Holds the context getInstance passed, which is always the application context, so the
        // receiver registration and service binding are tied to the application rather than to the
        // caller's component.
        mContext = context;
        mParamCacheList = new ArrayList<>();
        // Field initializers run before this constructor body, so mConnBase and mAccountReceiver
        // are already non-null when the service is bound and the receiver registered here.
        startService();

        IntentFilter filter = new IntentFilter("com.gardebex.bfc.module.account.NOTIFY");
        mLog.v("mContext.registerReceiver(mAccountReceiver)");
        mContext.registerReceiver(mAccountReceiver, filter);
    }

    /**
     * 获取AccountManager实例
     *
     * @param context 上下文
     * @return AccountManager实例
     */
    public static AccountManager getInstance(Context context) throws VersionException {
        // Three checks run in order and the first failure throws: no BFC package info gives code
        // 1, a versionCode below the minimum gives code 2, and a missing account module gives code
        // 3. They run on every call, even when the singleton already exists.
        PackageInfo bfcInfo = BFCInformationUtil.getBFCInfo(context);
        if (null == bfcInfo) {
            throw new VersionException(1);
        }

        int versionCode = bfcInfo.versionCode;
        if (versionCode < BFC_LOWEST_REQUIRE_VERSION_CODE) {
            throw new VersionException(2);
        }

        if (!BFCInformationUtil.hasCurrentBFCSupport(context, BFCInformationUtil.MODULE.ACCOUNT_SYSTEM)) {
            throw new VersionException(3);
        }

        // Only the first successful call constructs the instance; later calls return it regardless
        // of the context they pass.
        if (null == sAccountManager) {
            sAccountManager = new AccountManager(context.getApplicationContext());
        }

        return sAccountManager;
    }

    /**
     * 释放资源
     */
    public void destroy() {
        // Only the current singleton tears down; an instance already destroyed or replaced returns
        // here, so it neither unregisters the receiver a second time nor clears the shared
        // listener list.
        if (this != sAccountManager) {
            return;
        }
        endService();
        mLog.v("mContext.unregisterReceiver(mAccountReceiver)");
        mContext.unregisterReceiver(mAccountReceiver);
        // The listener list is static, so clearing it drops every registered listener; callers
        // must register again after the next getInstance.
        ACCOUNTLISTENER_LIST.clear();
        // Clearing the singleton lets the next getInstance build and bind a new instance.
        sAccountManager = null;
    }

    /**
     * 启动服务
     */
    private void startService() {
        Intent intent = new Intent();
        intent.setAction("com.gardebex.bfc.module.account.BIND");
        // Setting the package makes the intent explicit to the BFC package. Because the service is
        // also started, Android keeps it running after endService unbinds until it is stopped.
        intent.setPackage(BFCInformationUtil.BFC_PACKAGE_NAME);
        mContext.startService(intent);
        if (mConnBase == null) {
            mLog.v("mConnBase ==null");
        }

        // BIND_AUTO_CREATE creates the service if needed; the proxy only becomes available later
        // in onServiceConnected, not when bindService returns.
        if (!this.mContext.bindService(intent, this.mConnBase, Context.BIND_AUTO_CREATE)) {
            mLog.e("BIND SERVICE FAIL");
        } else {
            mLog.d("BIND SERVICE SUCCESS");
        }
    }

    /**
     * 结束服务
     */
    private void endService() {
        if (mConnBase != null) {
            mContext.unbindService(mConnBase);
            // Nulling the proxy sends any later enqueueRequest call down the cache-and-rebind
            // path.
            mAccountService = null;
        }
    }

    /**
     * 处理请求消息（服务未绑定时进行请求，先将消息缓存）
     *
     * @param paramMap 参数列表
     * @return boolean
     */
    public boolean enqueueRequest(Map<String, String> paramMap) {
        // Returns true when the map was either sent to the service or cached, and false only when
        // the remote call throws RemoteException. paramMap must be non-null because its toString
        // is logged first.
        boolean queued = false;
        try {
            mLog.d("paramMap:" + paramMap.toString());
            // Without a proxy the map is cached and binding is retried; repeated calls before
            // connection each call startService again, but every map is cached exactly once and
            // sent in insertion order.
            if (null == mAccountService) {
                startService();
                mParamCacheList.add(paramMap);
            } else {
                mLog.d("mAccountService.enqueueRequest(paramMap);:");
                mAccountService.enqueueRequest(paramMap);
            }
            queued = true;
        } catch (RemoteException e) {
            mLog.e("enqueueRequest");
            e.printStackTrace();
        }

        return queued;
    }

    /**
     * Returns the service's encryption key, or null when the service is not bound or the remote
     * call fails, so callers must handle null.
     */
    String getEncryptKey() {
        String token = null;
        if (mAccountService != null) {
            try {
                token = mAccountService.getEncryptKey();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            mLog.e("mAccountService has not bind.");
        }
        return token;
    }

    /**
     * registerListener 注册mListener
     */
    public void registerListener(IAccountListener listener) {
        mLog.v("registerListener ");
        // The same listener can be added more than once and is then called once per entry;
        // unregisterListener removes only one entry per call.
        ACCOUNTLISTENER_LIST.add(listener);
    }

    /**
     * unregisterListener 取消注册mListener
     */
    public void unregisterListener(IAccountListener listener) {
        ACCOUNTLISTENER_LIST.remove(listener);
    }

    /**
     * 调用mListener的回调方法
     *
     * @param paramMap
     */
    public void checkListenerCallback(Map<String, String> paramMap) {

        mLog.v("执行回调啦");
        // Routing rule: with no listener_id every listener is called; otherwise listeners whose id
        // equals it, plus listeners with a null id, are called. Example: listener_id "7" with
        // listeners A("7"), B("9") and C(null) calls A and C and skips B.
        String listenerIdString = paramMap.get("listener_id");
        // Iterating a copy lets a callback register or unregister listeners without a
        // ConcurrentModificationException; such changes take effect from the next event.
        for (IAccountListener curListener : new ArrayList<>(ACCOUNTLISTENER_LIST)) {
            String curListenerId = curListener.getAccountListenerId();
            if (listenerIdString == null) {
                mLog.v("listenerIdString == null ");
                curListener.onAccountEvent(paramMap);
                continue;
            }
            if (curListenerId != null && curListenerId.equals(listenerIdString)) {
                mLog.v("curListenerId != null && curListenerId.equals(listenerIdString)"
                        + listenerIdString + curListenerId);
                curListener.onAccountEvent(paramMap);
                continue;
            }
            if (curListenerId == null) {
                mLog.v("curListenerId == null ");
                curListener.onAccountEvent(paramMap);
            }
        }
    }

    /**
     * 服务连接回调，连接后发送缓存的请求
     */
    private ServiceConnection mConnBase = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            mLog.d("onServiceConnected:" + name);
            // The proxy must be set before the flush below, and once set, enqueueRequest sends
            // directly instead of caching.
            mAccountService = IAccountManager.Stub.asInterface(iBinder);
            if (mParamCacheList.isEmpty()) {
                return;
            }

            synchronized (mParamCacheList) {
                // Cached maps are sent in queue order; a map whose call throws is only logged, and
                // the whole cache is cleared afterwards, so a failed request is not retried.
                for (Map<String, String> param : mParamCacheList) {
                    try {
                        mAccountService.enqueueRequest(param);
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                }
                mParamCacheList.clear();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            mLog.d("onServiceDisconnected:" + name);
            // With the proxy gone, enqueueRequest caches and rebinds again, and getEncryptKey
            // returns null until the service reconnects.
            mAccountService = null;
        }
    };

    /**
     * 内存注册消息对应的回调接口封装
     */
    private BroadcastReceiver mAccountReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            processIntent(intent);
        }
    };

    /**
     * 处理由广播过来的intent
     *
     * @param intent 广播发过来的intent
     */
    private void processIntent(Intent intent) {

        // A broadcast with no intent or no extras produces no callback at all.
        if (ACCOUNTLISTENER_LIST == null || intent == null) {
            mLog.e("mAccountListener is null!!");
            return;
        }

        mLog.d("receive intent:" + intent.toString());
        Map<String, String> paramMap = new HashMap<>();
        Bundle bundle = intent.getExtras();
        if (null == bundle) {
            return;
        }
        String respType = bundle.getString("RESPONSETTYPE");
        String errorCode = bundle.getString("ERROR_CODE");
        // ERROR_CODE is copied only when non-empty, whereas the four shared keys below are always
        // put, possibly with null values, which a HashMap allows.
        if (!TextUtils.isEmpty(errorCode)) {
            paramMap.put("ERROR_CODE", errorCode);
        }
        mLog.d("receive reqtype:" + respType);

        paramMap.put("RESPONSETTYPE", bundle.getString("RESPONSETTYPE"));
        paramMap.put("RESPONSETCODE", bundle.getString("RESPONSETCODE"));
        // A null listener_id here makes checkListenerCallback deliver the reply to every listener.
        paramMap.put("listener_id", bundle.getString("listener_id"));
        paramMap.put("CHILDRESPTYPE", bundle.getString("CHILDRESPTYPE"));

        // 注册
        if ("RESPONSE_TYPE_REGISTER".equals(respType)) {
            // Each response type adds its own keys on top of the shared ones before dispatch.
            paramMap.put("accountId", bundle.getString("accountId"));
            paramMap.put("userName", bundle.getString("userName"));
            checkListenerCallback(paramMap);
        } else if ("RESPONSE_TYPE_LOGIN".equals(respType)) {
            // 登陆
            paramMap.put("KEY_CHILD_USER_NAME", bundle.getString("KEY_CHILD_USER_NAME"));
            paramMap.put("KEY_CHILD_USER_ID", bundle.getString("KEY_CHILD_USER_ID"));
            paramMap.put("userName", bundle.getString("userName"));
            paramMap.put("accountId", bundle.getString("accountId"));
            paramMap.put("loginName", bundle.getString("loginName"));
            checkListenerCallback(paramMap);
        } else if ("RESPONSE_TYPE_LOGOUT".equals(respType)) {
            // 登出
            checkListenerCallback(paramMap);
        } else if ("RESPONSE_TYPE_COMMON".equals(respType)) {
            // common
            paramMap.put("COMMON_GET_DATE", bundle.getString("COMMON_GET_DATE"));
            checkListenerCallback(paramMap);
        } else if ("RESPONSE_TYPE_HAS_LOGIN".equals(respType)) {
            // 检测是否登录返回
            mLog.d(" mode " + bundle.getString("loginMode"));
            paramMap.put("KEY_CHILD_USER_NAME", bundle.getString("KEY_CHILD_USER_NAME"));
            paramMap.put("KEY_CHILD_USER_ID", bundle.getString("KEY_CHILD_USER_ID"));

            paramMap.put("loginName", bundle.getString("loginName"));
            paramMap.put("accountId", bundle.getString("accountId"));
            paramMap.put("loginMode", bundle.getString("loginMode"));
            paramMap.put("REQUEST_MODE", bundle.getString("REQUEST_MODE"));
            checkListenerCallback(paramMap);
        } else if ("RESPONSE_TYPE_CHANGE_PASSWORD".equals(respType)) {
            // 修改密码返回
            mLog.v("修改密码返回");
            checkListenerCallback(paramMap);
        } else if ("RESPONSE_RESET_PASSWORD".equals(respType)) {
            checkListenerCallback(paramMap);
        } else if ("RESPONSE_TYPE_SET_USERINFO".equals(respType)) {
            checkListenerCallback(paramMap);
        } else if ("RESPONSE_TYPE_GET_USERINFO".equals(respType)) {

            paramMap.put("accountId", bundle.getString("accountId"));

            // 挨个取出存回去
            Bundle data = intent.getExtras();
            paramMap.put("REQUEST_MODE", bundle.getString("REQUEST_MODE"));
            if (data != null) {
                // Only keys in AccountInfo.USER_INFO_KEY_LIST with non-empty values are copied, so
                // a missing field shows up as an absent key rather than a null value.
                for (String key : AccountInfo.USER_INFO_KEY_LIST) {
                    mLog.e("正在查询字段：" + key);
                    String value = data.getString(key, null);
                    if (!TextUtils.isEmpty(value)) {
                        mLog.e("查询结果：" + value);
                        paramMap.put(key, value);
                    } else {
                        mLog.e("未查询到");
                    }
                }
            }

            checkListenerCallback(paramMap);
        } else if ("GET_CHIRLD_USER".equals(respType)) {
            mLog.v("得到子节点返回");
            List<UserInfoVo> listUserinfo = new ArrayList<>();
            /* 取出返回的列表 */
            listUserinfo = (List<UserInfoVo>) bundle
                    .getSerializable("key_list_userInfo");
            // The user list is not put into paramMap but handed to AccountTool.setUserInfoVoList;
            // listeners still get a callback when the extra is missing.
            if (listUserinfo != null) {
                for (int i = 0; i < listUserinfo.size(); i++) {
                    mLog.v("get listuser it name is "
                            + listUserinfo.get(i).getUserName());
                    mLog.v("get listuser it name is "
                            + listUserinfo.get(i).getAccountId());
                }
                AccountTool.setUserInfoVoList(listUserinfo);
            }
            checkListenerCallback(paramMap);
        } else if ("SWITCH_CHILD_USER".equals(respType)) {
            paramMap.put("userName", bundle.getString("userName"));
            mLog.v("切换子节点返回");
            checkListenerCallback(paramMap);
        } else if ("RESPONSETCODE_ADD_CHILD_USERINFO".equals(respType)) {
            mLog.v("增加子节点返回");
            paramMap.put("KEY_CHILD_USER_NAME", bundle.getString("KEY_CHILD_USER_NAME"));
            paramMap.put("KEY_CHILD_USER_ID", bundle.getString("KEY_CHILD_USER_ID"));
            checkListenerCallback(paramMap);
        } else if ("RESPONSE_DELETE_CHIRLD_USER".equals(respType)) {
            mLog.v("删除子节点返回");
            checkListenerCallback(paramMap);
        } else {
            // Unmatched response types stop here and never reach a listener.
            mLog.e("unknow intent");
        }

    }
}
