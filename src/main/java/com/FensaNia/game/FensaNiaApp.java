/*
 * Runs the app's one-time startup, but only in the process whose name equals the package name; any
 * other process returns early. It first stores itself as the static instance, because later steps
 * and their background threads read it. Ad, ORM, chat and image-loader setup run on their own
 * threads, so they may still be running after init returns. On the calling thread it loads the
 * three in-use chat surfaces, restarts the surface-expiry thread, installs the crash handler, sets
 * the download path and clears ad download folders. Other code shares surfaces, handlers and the
 * main Context through the getters and setters on this instance.
 */
package com.FensaNia.game;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;

import com.FensaNia.news.db.SurfaceDao;
import com.FensaNia.news.domain.Surface;
import com.FensaNia.news.netutil.CheckSurfaceExpiredThread;
import com.FensaNia.news.receiver.NetworkConnectChangedReceiver;
import com.FensaNia.news.util.AppConstant;
import com.FensaNia.news.util.CrashHandler;
import com.FensaNia.news.util.FileUtil;
import com.FensaNia.news.util.PreferenceUtils;
import com.FensaNia.news.util.TestSurface;
import com.FensaNia.news.util.VoiceCallReceiver;
import com.activeandroid.ActiveAndroid;
import com.baidu.mobads.AdView;
import com.baidu.mobads.BaiduManager;
import com.bmob.server.BmobBaseApplication;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.yyxu.download.utils.StorageUtils;
import com.ixlevan.auth.User;

import java.io.File;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class FensaNiaApp extends BmobBaseApplication {

	public static final String KEYSTR = "FensaNiaApp";
	/**
	 * Set only inside init after the process check passes, so in any other process it stays null
	 * and getInstance returns null.
	 */
	private static Application instance;
	/**
	 * Surfaces currently in use for the chat bubble, chat background and head types; filled by
	 * initChatData and replaceable through the setters, and may be null when none applies.
	 */
	private Surface paopaoSur;
	private Surface chatBgSur;
	private Surface headSur;
	/**
	 * The two Handlers and the Context below are only held here; they stay null until other code
	 * calls the matching setter.
	 */
	private Handler mainHandler;
	private Context mainContext;
	private Handler selectHeadHandler;
	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	public void init() {
		long s = System.currentTimeMillis();
		// getAppName returns "" when no running process has this pid, so the comparison fails and
		// init also returns without initialising anything.
		String processAppName = getAppName(android.os.Process.myPid());
		// 默认的app会在以包名为默认的process name下运行，如果查到的process name不是app的process
		// name就立即返回
		if (!processAppName.equals(getPackageName())) {
			return;
		}
		// Must come before the init steps: initBaiduAd, initChat, initImageLoader and initChatData
		// all pass instance to libraries or to User.
		instance = this;
		
		initBaiduAd();
		
		initActive();
		
		initChat();
		
		initImageLoader();
		
		initChatData();
		
		initDataBase();
		
		initCrashHandler();
		
		configDownloadPath();
		
		deleteDownLoaded();
		// Covers only the calling thread; work started on background threads by the steps above
		// may still be running.
		long e = System.currentTimeMillis();
		System.out.println("initTime = "+(e-s));
	} 

	@Override
	public void onTerminate() {
		super.onTerminate();
		ActiveAndroid.dispose();
	}
	
	private void initActive(){
		long s = System.currentTimeMillis();
		// The ORM is set up off the main thread, so the timing printed below measures only the
		// thread start, not the initialisation.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ActiveAndroid.setLoggingEnabled(false);//关闭ActiveAndroid的log输出
				ActiveAndroid.initialize(FensaNiaApp.this);
			}
		}).start();
		
		long e = System.currentTimeMillis();
		System.out.println("initActive = "+(e-s));
	}

	public void initChatData(){
		long s = System.currentTimeMillis();
		// The User's test flag picks the source: test ids from TestSurface, or the working
		// surfaces stored in SurfaceDao.
		User user = new User(instance);
		if(user.getAppTest()){
			TestSurface testSurface = new TestSurface(FensaNiaApp.this);
			// A content id of -1 means no surface of that type, giving null; any other id, say 7,
			// gives a new Surface of this type marked ISUSING, stamped with the current time and
			// holding 7.
			paopaoSur = testSurface.getPaoPaoContentid()==-1?null:new Surface(AppConstant.SurfaceResource.TYPE_PAOPAO, "", Surface.ISUSING, System.currentTimeMillis(), testSurface.getPaoPaoContentid());
			chatBgSur = testSurface.getChatBgContentid()==-1?null:new Surface(AppConstant.SurfaceResource.TYPE_TFBG, "", Surface.ISUSING, System.currentTimeMillis(), testSurface.getChatBgContentid());
			headSur = testSurface.getHeadSurContentid()==-1?null:new Surface(AppConstant.SurfaceResource.TYPE_CAPS, "", Surface.ISUSING, System.currentTimeMillis(), testSurface.getHeadSurContentid());
		}else{
			// Each query is by type, so each of the three fields gets the result for its own type.
			SurfaceDao db = SurfaceDao.getInstance(FensaNiaApp.this);
			paopaoSur = db.selectAllWorkingWinSurface(AppConstant.SurfaceResource.TYPE_PAOPAO);
			chatBgSur = db.selectAllWorkingWinSurface(AppConstant.SurfaceResource.TYPE_TFBG);
			headSur = db.selectAllWorkingWinSurface(AppConstant.SurfaceResource.TYPE_CAPS);
		}
		// The timing line is printed only while the static flag on the expiry thread class is
		// false.
		if(!CheckSurfaceExpiredThread.isRun){
			long e = System.currentTimeMillis();
			System.out.println("initChatData = "+(e-s));
		}
	}
	
	
	private void initDataBase() {
		long s = System.currentTimeMillis();
		// Any earlier expiry-check thread held in the receiver's static field is interrupted and
		// dropped, so the field then refers only to the thread started here.
		if(NetworkConnectChangedReceiver.checkSurfaceExpiredThread!=null){
			NetworkConnectChangedReceiver.checkSurfaceExpiredThread.interrupt();
			NetworkConnectChangedReceiver.checkSurfaceExpiredThread = null;
		}
		//用新线程开启检测皮肤是否过期线程
		NetworkConnectChangedReceiver.checkSurfaceExpiredThread = new CheckSurfaceExpiredThread(FensaNiaApp.this);
		NetworkConnectChangedReceiver.checkSurfaceExpiredThread.start();
		long e = System.currentTimeMillis();
		System.out.println("initDataBase = "+(e-s));
	}
	
	private void initCrashHandler(){
		long s = System.currentTimeMillis();
		CrashHandler.getInstance().init(this);
		long e = System.currentTimeMillis();
		System.out.println("initCrashHandler = "+(e-s));
	}
	
	private void initBaiduAd(){
		long s = System.currentTimeMillis();
		new Thread(new Runnable() {
			@Override
			public void run() {
				BaiduManager.init(instance);
				User user = new User(instance);
				// 注册当前应用的app_sec信息
				AdView.setAppSec(instance, user.getAppAd());
				// 注册应用的app_id
				AdView.setAppSid(instance, user.getAppAd());
			}
		}).start();
		long e = System.currentTimeMillis();
		System.out.println("initBaiduAd = "+(e-s));
	}
	
	private void initChat(){
		long s = System.currentTimeMillis();
		// 创建文件存储目录
		File appDir = new File(Environment.getExternalStorageDirectory().toString()+"/FensaNia/");
		// 先检查目录
		if (!appDir.exists()){
			appDir.mkdir();
		}
		
		// Called on the calling thread, before the background thread below sets the environment
		// and options.
		EMChat.getInstance().init(instance);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// BuildConfig.DEBUG is declared true, so debug mode is turned on.
				if (BuildConfig.DEBUG) {
					EMChat.getInstance().setDebugMode(true);
				}
				
				EMChat.getInstance().setEnv(EMChatConfig.EMEnvMode.EMProductMode);
				EMChatOptions options = EMChatManager.getInstance()
						.getChatOptions();
				// use Contact List from server
				options.setUseRoster(true);
				// set to auto accept invitations
				options.setAcceptInvitationAlways(true);
				// Notification, sound, vibrate and speaker settings are read from preferences
				// once, at startup.
				options.setNotifyBySoundAndVibrate(PreferenceUtils.getInstance(instance).getSettingMsgNotification());
				options.setNoticeBySound(PreferenceUtils.getInstance(instance).getSettingMsgSound());
				options.setNoticedByVibrate(PreferenceUtils.getInstance(instance).getSettingMsgVibrate());
				options.setUseSpeaker(PreferenceUtils.getInstance(instance).getSettingMsgSpeaker());
				
				options.setOnNotificationClickListener(new OnNotificationClickListener() {

					@Override
					public Intent onNotificationClick(EMMessage message) {
						// Tapping a notification opens SplashActivity with the message's recipient
						// (getTo) passed as the "groupId" extra.
						Intent intent = new Intent(instance, SplashActivity.class);
						intent.putExtra("groupId", message.getTo());
						return intent;
					}
				});
				
				EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());
				
				options.setNotifyText(new OnMessageNotifyListener() {

					@Override
					public String onNewMessageNotify(EMMessage message) {
						//设置状态栏消息提示
						return "你的小伙伴"+message.getStringAttribute("nickName", "")+"发来了一条消息哦";
					}

					@Override
					public String onLatestMessageNotify(EMMessage message,
							int fromUsersNum, int messageNum) {
						// For example 3 senders and 5 messages give "3个小伙伴，发来了5条消息".
						return fromUsersNum + "个小伙伴，发来了" + messageNum + "条消息";
					}

					@Override
					public String onSetNotificationTitle(EMMessage message) {
						return instance.getString(R.string.app_name);
					}

					@Override
					public int onSetSmallIcon(EMMessage message) {
						return 0;
					}
					
				});
				// The voice call receiver listens for the chat manager's incoming-call broadcast
				// action and is registered from this background thread.
				IntentFilter callFilter = new IntentFilter(EMChatManager.getInstance().getIncomingVoiceCallBroadcastAction());
		        registerReceiver(new VoiceCallReceiver(),callFilter);
			}
		}).start();
		
		long e = System.currentTimeMillis();
		System.out.println("initChat = "+(e-s));

	}
	
	private void initImageLoader() {
		long s = System.currentTimeMillis();
		new Thread(new Runnable() {
			public void run() {
				// 2*1024*1024 is 2,097,152 bytes for both the frequency-limited cache and its size
				// limit; LIFO makes newer requests run before older queued ones.
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(instance)
		                .memoryCacheExtraOptions(480, 800)
		                .threadPoolSize(6)
		                .threadPriority(Thread.NORM_PRIORITY - 2)
		                .denyCacheImageMultipleSizesInMemory()
		                .memoryCache(new UsingFreqLimitedMemoryCache(2*1024*1024)) // You can pass your own memory cache implementation
		                .memoryCacheSize(2*1024*1024)  
		                .tasksProcessingOrder(QueueProcessingType.LIFO) 
		                .defaultDisplayImageOptions(DisplayImageOptions.createSimple()) 
		                .imageDownloader(new BaseImageDownloader(instance, 30000, 30000)) // connectTimeout (30 s), readTimeout (30 s)超时时间
		                .build(); 
				// Initialize ImageLoader with configuration.
				ImageLoader.getInstance().init(config);
			}
		}).start();
		long e = System.currentTimeMillis();
		System.out.println("initImageLoader = "+(e-s));

	}
	
	private void configDownloadPath(){
		// Sets the same "/FensaNia/" folder name that initChat creates under external storage.
		StorageUtils.setDownLoadPath("/FensaNia/");
	}
	
	/**
	 * Walks the running processes and returns the name of the first one whose pid matches, or ""
	 * when there is none.
	 */
	private String getAppName(int pID) {
		String processName = "";
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			// The try covers only the pid comparison and name read; an exception is printed and
			// the loop goes on to the next process.
			try {
				if (info.pid == pID) {
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return processName;
	}
	
	public void setMainHandler(Handler mainHandler){
		this.mainHandler = mainHandler;
	}
	
	public Handler getMainHandler(){
		return mainHandler;
	}

	public void setMainContext(Context context){
		this.mainContext = context;
	}
	
	public Context getMainContext(){
		return mainContext;
	}
	
	/**
	 * Casts the static field; returns null when init returned early or has not run yet.
	 */
	public static FensaNiaApp getInstance(){
		return (FensaNiaApp) instance;
	}
	
	/**
	 * An instance field, not static, so reading it needs the application object.
	 */
	public final String PREF_USERNAME = "username";

	/**
	 * Registered with the chat manager in initChat; only a disconnect does anything, and the other
	 * callbacks are empty.
	 */
	class MyConnectionListener implements ConnectionListener {

		@Override
		public void onReConnecting() {
			
		}

		@Override
		public void onReConnected() {
			
		}

		@Override
		public void onDisConnected(String errorString) {
			// A disconnect whose error text contains "conflict" is broadcast as
			// "com.chat.conflict" to any receiver registered for that action; other errors and a
			// null string are ignored.
			if (errorString != null && errorString.contains("conflict")) {
				Intent intent = new Intent();
				intent.setAction(
						"com.chat.conflict");
				instance.sendBroadcast(intent);
			}
		}

		@Override
		public void onConnecting(String progress) {
			
		}

		@Override
		public void onConnected() {
			
		}

	}

	public Surface getHeadSur() {
		return headSur;
	}

	public void setHeadSur(Surface headSur) {
		this.headSur = headSur;
	}

	public Surface getPaopaoSur() {
		return paopaoSur;
	}

	public void setPaopaoSur(Surface paopaoSur) {
		this.paopaoSur = paopaoSur;
	}

	public Surface getChatBgSur() {
		return chatBgSur;
	}

	public void setChatBgSur(Surface chatBgSur) {
		this.chatBgSur = chatBgSur;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	/**
	 * Runs on each main-process start and removes three ad download cache folders under the SD
	 * card root.
	 */
	private void deleteDownLoaded(){
		//推广下载文件缓存清理
		FileUtil.delete(new File(FileUtil.getSdCardPath()+File.separator+"bdappunionsdk"+File.separator));
		FileUtil.delete(new File(FileUtil.getSdCardPath()+File.separator+"bddownload"+File.separator));
		FileUtil.delete(new File(FileUtil.getSdCardPath()+File.separator+"GDTDOWNLOAD"+File.separator));
	}
	
	/**
	 * Held like mainHandler: null until setSelectHeadHandler is called.
	 */
	public Handler getSelectHeadHandler() {
		return selectHeadHandler;
	}

	public void setSelectHeadHandler(Handler selectHeadHandler) {
		this.selectHeadHandler = selectHeadHandler;
	}

}
