/*
 * Runs a login flow that ends with the user in one large public chat group. Guest login takes a
 * stored or device-based id, and QQ login goes through Frontia authorization and a profile fetch;
 * both then feed AsynRegisterChatTask. That task registers the chat account in the background, and
 * ChatEMCallBack then logs in, finds or creates a group and saves the login data. Every state
 * change goes through mHandler as LOGIN_START, LOGIN_CHAT_SUCCESS or LOGIN_FAIL, which reaches the
 * optional OnLoginStateListener. LOGIN_FAIL also clears the stored User data.
 */
package com.FensaNia.news.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorizationListener;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupInfo;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.ixlevan.auth.SocialPlatform;
import com.ixlevan.auth.User;
import com.ixlevan.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 处理登陆的主要逻辑
 * 1、开始登陆
 * 2、异步判断网络连接和注册聊天帐号
 * 3、登陆环信
 * 4、登陆成功后加入群并保存用户信息
 */
public class QQLoginAsyncTask {
	
	 /**
	  * Taken from Frontia in the constructor and used for both the QZONE authorization and the
	  * later profile fetch.
	  */
	 private FrontiaAuthorization mAuthorization;
	 
	 /**
	  * loginWithQQ casts this to Activity, so QQ login needs an Activity here; any other Context
	  * throws ClassCastException.
	  */
	 private Context context;
	 
	 /**
	  * Results returned by registerChat; they are compared only in onPostExecute and never sent to
	  * mHandler.
	  */
	 private static final int REGISTER_FAIL = 0;
	 
	 private static final int REGISTER_SUCCESS = 1;
	 
	 /**
	  * Message codes for mHandler's msg.what; they share values with the REGISTER codes, but the
	  * two sets are never mixed.
	  */
	 private static final int LOGIN_START = 0; 
	 
	 private static final int LOGIN_CHAT_SUCCESS = 1; 
	 
	 private static final int LOGIN_FAIL = 2; 
	 
	 private OnLoginStateListener onLoginStateListener;
	 
	 public QQLoginAsyncTask(Context context){
		 
		 this.context = context;
		 
		 mAuthorization = Frontia.getAuthorization();
	 }
	 
	/**
	 * 游客登陆的方式
	 * @param chatUserName 昵称
	 */
	 public void loginWithoutQQ(final String chatUserName){
		   //1. 检查网络
		 if(context != null && HttpUtil.hasInternet(context)){
			 
			 String openId;
			 String headUrl;
			 
			 // A user already stored as logged in keeps their saved id and avatar; otherwise the
			 // device MAC address becomes the chat account and the avatar is empty.
			 if(new User(context).isLogin()){
				 
				 openId =   new User(context).getUserId();
				 headUrl = new User(context).getAvatar();
			 
			 }else{
				 openId = SocialPlatform.getLocalMacAddress(context);
				 headUrl = "";
			 }
			 
			 // The argument order (id, nickname, avatar) must match the params[0..2] reads in
			 // doInBackground.
			 new AsynRegisterChatTask().execute(openId,chatUserName,headUrl);
			 
		 }else{ 
			 
			 mHandler.sendEmptyMessage(LOGIN_FAIL);
		 } 
	 }
	 
	 
	 
     /**
     * QQ登陆的方式
     */
	 public void loginWithQQ(){
		   
		   //1. 检查网络
		 if(context != null && HttpUtil.hasInternet(context)){
			 mAuthorization.authorize((Activity)context, FrontiaAuthorization.MediaType.QZONE.toString(),  
					 new FrontiaAuthorizationListener.AuthorizationListener() {
				 @Override
				 public void onSuccess(FrontiaUser result) {
					 Frontia.setCurrentAccount(result);
					 // The profile is requested only after authorization succeeds and the account
					 // is set; a failure or cancel goes straight to LOGIN_FAIL.
					 fetchUserInfo(FrontiaAuthorization.MediaType.QZONE.toString());
				 }

				 @Override
				 public void onFailure(int errorCode, String errorMessage) {
					 mHandler.sendEmptyMessage(LOGIN_FAIL);
				 }

				 @Override
				 public void onCancel() {
					 mHandler.sendEmptyMessage(LOGIN_FAIL);
				 }
			 });
		 }else{
			 mHandler.sendEmptyMessage(LOGIN_FAIL);
		 }
	 }
	 
	 private void fetchUserInfo(String mediaType){
			mAuthorization.getUserInfo(mediaType,  
					new  FrontiaAuthorizationListener.UserInfoListener(){

						@Override
						public void onSuccess(FrontiaUser.FrontiaUserDetail result) {
							
							//用QQ的id加本机MAC地址作为聊天账号
							new AsynRegisterChatTask().execute(result.getId() + SocialPlatform.getLocalMacAddress(context), 
									result.getName(), result.getHeadUrl());
						}

						@Override
						public void onFailure(int error, String msg) {
							mHandler.sendEmptyMessage(LOGIN_FAIL);
						}
				
			});;
		 
	 }
	 
	 
	 
	 
	 //=========================环信注册&&登陆====================================//
	 
	   /**
	     * 异步注册聊天账号
	     *
	     */
	    private class AsynRegisterChatTask extends AsyncTask<String,Void, Integer>{

	    	/**
	    	 * These fields carry the params from doInBackground to onPostExecute, which needs them
	    	 * for loginChat.
	    	 */
	    	String openId = null;
	    	String nickName = null;
	    	String headUrl = null;
	    	
	    	@Override
	    	protected void onPreExecute() {
	    		// Sent through mHandler, so the listener's onStartLogin runs on the handler's
	    		// thread before registration starts.
	    		mHandler.sendEmptyMessage(LOGIN_START);
	    		super.onPreExecute();
	    	}
	    	
	    	@Override
	    	protected Integer doInBackground(String... params) {
	    		
	    		openId = params[0];
	    		nickName = params[1];
	    		headUrl = params[2];
	    		
	    		// Blocking server call, which is why it runs in doInBackground.
	    		return registerChat(openId);
	    	}
	    	
	    	@Override
	    	protected void onPostExecute(Integer result) {
	    		// Only a successful or already-existing registration goes on to log in; every
	    		// other result ends as LOGIN_FAIL.
	    		if(result == REGISTER_SUCCESS){
	    			loginChat(openId,nickName,headUrl);
	    		}else{
	    			mHandler.sendEmptyMessage(LOGIN_FAIL);
	    		}
	    		super.onPostExecute(result);
	    	}
	    }
	 
	    /**
	     * The account uses openId as both username and password. An exception whose message
	     * contains "conflict" counts as success, so logging in again with an existing account
	     * still works. An exception with a null message leaves REGISTER_FAIL.
	     */
	    private int registerChat(final String openId){
	    	
	    	int registerResult = REGISTER_FAIL ;
        	try {
        		
        		System.out.println("start creat account ");
                EMChatManager.getInstance().createAccountOnServer(openId, openId);
                registerResult = REGISTER_SUCCESS;
                System.out.println("start creat success ");
                
            } catch (EaseMobException e) {
                //注册失败
                if (e != null && e.getMessage() != null) {
                	String errorMsg = e.getMessage();
                	System.out.println("e = " + e.getMessage());
                	
                	//账号已存在，视为注册成功
                	if (errorMsg.indexOf("conflict") != -1) {
                		registerResult = REGISTER_SUCCESS;
                		System.out.println("creat account fail because existed");
                		
                	}else if(errorMsg.indexOf("EMNetworkUnconnectedException") != -1){
                		registerResult = REGISTER_FAIL;
                		System.out.println("EMNetworkUnconnectedException");
                		
                	}else{
                		registerResult = REGISTER_FAIL;
                		System.out.println("unknown");
                	}
                }
            }
        	return registerResult;
	
	    }
	 	    
	    private void loginChat(String openid, String nickName, String headUrl){
	    	
	    	System.out.println("start login");
	    	// The password is openId, matching registerChat. The result arrives later through
	    	// ChatEMCallBack, not as a return value.
	    	EMChatManager.getInstance().login(openid, openid, new ChatEMCallBack(openid,nickName,headUrl));
	    	
	    }
	    
	    /**
	     * Keeps the id, nickname and avatar so they can be saved once the group step finishes.
	     */
	    private class ChatEMCallBack implements EMCallBack{

	    	private String openId;
	    	private String nickName;
	    	private String headUrl;
	    	
	    	public ChatEMCallBack(String openid, String nickName, String headUrl){
	    		
	    		this.openId = openid;
	    		this.nickName = nickName;
	    		this.headUrl = headUrl;
	    	}

			@Override
	    	public void onError(int code, final String errorMsg) {
	    		
	    		System.out.println("error = " + errorMsg);
	    		mHandler.sendEmptyMessage(LOGIN_FAIL);
	    	}

			@Override
			public void onProgress(int progress, String status) {
				
			}

			@Override
			public void onSuccess() {
				System.out.println("emCallBack--onSuccess");
	 
				// The group lookups, exits, creation and join below are blocking server calls, so
				// they run on a new thread and report back through mHandler.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						// 环信登陆成功
						 try {  				 
							 boolean hasJoinedGroup = false;
							 // The loop keeps groups the user is not in as candidates and leaves
							 // joined groups whose limit is under 1900. It stops at the first
							 // joined group with a limit of 1900 or more and stores that group's
							 // id. Example: joined groups with limits 500 and 2000 are exited and
							 // kept, in that order.
							 List<EMGroupInfo> groupsList = EMGroupManager.getInstance().getAllPublicGroupsFromServer();
			                 List<EMGroup> emGroups =  new ArrayList<EMGroup>();
			                 for(EMGroupInfo emGroupInfo:groupsList){
			                 
			                	 EMGroup group = EMGroupManager.getInstance().getGroupFromServer(emGroupInfo.getGroupId());
			                	 
			                	 //如果当前用户没有加群，则存下来为选择加群做好准备
		                		 if(!group.getMembers().contains(EMChatManager.getInstance().getCurrentUser())){
		                			 emGroups.add(group);
		                			 
		                			 continue;
		                		 }
		                		 
		                		 //如果加群，但是上限小于1900人，不算加群成功，需要退群
		                		 if(group.getMaxUsers() < 1900){
		                			 try {
			                			 EMGroupManager.getInstance().exitFromGroup(group.getGroupId());
		                			} catch (Exception e) {
		                				System.out.println("getMaxUsers error = " + e);
										
									}
		                			 continue;
		                		 }
			                	
		                		 hasJoinedGroup = true;
		                		 System.out.println(" 22 has join a group ");
		                		 //存储当前加的群id
		                		 new User(context).setGroupId(group.getGroupId());
		                		 
		                		 // A suitable group is already joined, so the candidates are
		                		 // dropped and the join step below is skipped.
		                		 emGroups.clear();
		                		 emGroups = null;
		                		 
		                		 break;
							 }
			                 
			                 //3.如果当前用户没有参加群，说明需要加入一个群
			                if(!hasJoinedGroup){
			                	System.out.println("try to join a group");
			                	// Picks the fullest candidate that still has room; null means none
			                	// qualifies.
			                	EMGroup group = getMaxUsersGroup(emGroups);
			                	
			                	//4.没有可加入的群时新建群
			                    if(group == null){
			                    	
			                    	System.out.println("try to creat a group");
			                    	//新建一个群
			                    	group = EMGroupManager.getInstance().createPublicGroup(openId,
                                        "", null, false, 2000);
			                    }
			                    
			                    //把当前用户加进群
			                    if(group != null){
			                    	 
				                     // The group id is stored only after the join call returns
				                     // without throwing.
				                     EMGroupManager.getInstance().joinGroup(group.getGroupId());
				                     new User(context).setGroupId(group.getGroupId());
				                     hasJoinedGroup = true;
				                     System.out.println("success to join a group");
			                    }
			                }
		                    
			                //5.最后根据结果通知监听器
							if (hasJoinedGroup) {
								
								Map<String,Object> info = new HashMap<String,Object>();
								// An empty or null nickname is saved as a fixed default name.
								info.put("userName", TextUtils.isEmpty(nickName)  ? "小白" : nickName);
								info.put("userHead", headUrl);
								info.put("userId", openId);
								// Login data is saved only once a group is joined, just before
								// success is reported.
								SocialPlatform.saveLoginData(context, info, null);
			
								mHandler.sendEmptyMessage(LOGIN_CHAT_SUCCESS);
							} else {
								mHandler.sendEmptyMessage(LOGIN_FAIL);
							}
							
						
						} catch (EaseMobException e) {
							// Only EaseMobException is caught here; any EaseMobException thrown by
							// a group call ends the flow as LOGIN_FAIL.
							System.out.println("fail join this group beause " + e.getMessage() );
							mHandler.sendEmptyMessage(LOGIN_FAIL);
						}
					}
				}).start();
			}
	    }
	    
	     /**
	      * A group qualifies when its limit is above 1900 and it has fewer than limit-2 members.
	      * Among those, the first group with the most members wins, and null is returned if none
	      * qualifies. Because users starts at 0, a group with no members is never picked. Example:
	      * (limit 2000, 1500 members) qualifies, (2000, 1999) does not since 1999 ≥ 1998, and
	      * (1000, 10) does not.
	      */
	     public static EMGroup getMaxUsersGroup(List<EMGroup> groupsList){
		    	EMGroup maxGroup = null;
		    	int users = 0;
		    	
            	int cnt = groupsList.size();
        	    for (int i = 0; i < cnt; i++) {

        	    	EMGroup group = groupsList.get(i);
        	    	int memCnt = group.getMembers().size();

        	    	//如果人数不满
        	    	if(group.getMaxUsers() > 1900 && (memCnt < group.getMaxUsers()-2)){
        	    	   	 //获取该群最多人
        	    		if(users < memCnt){
        	    			users = memCnt;
        	    			maxGroup = group;
        	    		}
			        }
			   }
			   return maxGroup;
		    	
	    	}

	 
	 
	/**
	 * 对应的监听器
	 *
	 */
	public  interface OnLoginStateListener{


		 void onStartLogin();
		 
		 void onSuccessLogin();
		 
		 void onErrorLogin();

	}
	
	/**
	 * 设置监听器
	 * @param onLoginStateListener
	 */
	public QQLoginAsyncTask setOnLoginStateListener(OnLoginStateListener onLoginStateListener){
		this.onLoginStateListener = onLoginStateListener;
		// Returning this lets the listener be set in the same expression as the constructor.
		return this;
	}
	
	/**
	 * 当前handler只做状态转换
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		
		 // The no-arg Handler binds to the Looper of the thread that builds this object, so
		 // messages from the background and callback threads are handled on that thread.
		 @Override
		public void handleMessage(Message msg) {
			
			 switch(msg.what){
			 
			 case LOGIN_START :
				 
				 // With no listener set, the message is simply dropped.
				 if(onLoginStateListener != null){
					 onLoginStateListener.onStartLogin();
				 }
				 
				 break;
				 
			 case LOGIN_CHAT_SUCCESS :
				 
				 if(onLoginStateListener != null){
					 onLoginStateListener.onSuccessLogin();
				 }
				 
				 break;
				 
			 case LOGIN_FAIL :
				 
				 // Clears the stored login state before notifying, so a failed attempt leaves no
				 // partial user data behind.
				 new User(context).setIsLogin(false).setGroupId(null).setUserId(null).setAvatar(null).setUserName(null).setGroupId(null);
				 
				 if(onLoginStateListener != null){
					 onLoginStateListener.onErrorLogin();
				 }
				 
				 break;
			 }
			
			super.handleMessage(msg);
		}
	};
	

}
