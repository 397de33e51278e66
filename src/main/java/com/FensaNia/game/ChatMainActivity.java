/*
 * Hosts a four-page ViewPager (animation, games, reading, group chat) and runs a timed lottery
 * wheel around it. The fragments list is filled once in page order, and the index constants and
 * getChatFragment() rely on that order. Two broadcast receivers feed it: one relays chat
 * long-click actions (copy, delete, resend, video, location, logout) to the chat fragment, and one
 * reloads the animation page when Wi-Fi connects after a start with no network. Three Handlers
 * share the main thread: mainHandler runs dialogs and page jumps, checkTimeHandler runs the
 * lottery countdown banner, and handler swaps in fresh page data. The countdown state lives in
 * currTime and isClickAd.
 */
package com.FensaNia.game;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.FensaNia.game.fragment.FragmentChat;
import com.FensaNia.game.fragment.FragmentReader;
import com.FensaNia.game.fragment.FragmentSettings;
import com.FensaNia.news.netutil.AsynSaveLotteryTask;
import com.FensaNia.news.netutil.TimeUtil;
import com.FensaNia.news.view.LotteryDialog;
import com.FensaNia.news.view.WinGiftDialog;
import com.FensaNia.news.view.turntable.TurntableView;
import com.bmob.server.BmobBaseFragment;
import com.bmob.server.bean.GameBean;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.EMLog;
import com.easemob.util.PathUtil;
import com.playVideo.media.musicView.MarqueeTextView;
import com.umeng.analytics.MobclickAgent;
import com.ixlevan.adapters.TabsViewPagerAdapter;
import com.ixlevan.animetaste.DownloadFragment;
import com.ixlevan.animetaste.MainFragment;
import com.ixlevan.auth.User;
import com.ixlevan.config.SocialLoginConfig;
import com.ixlevan.data.ApiConnector;
import com.ixlevan.data.GameDao;
import com.ixlevan.game.GameFragment;
import com.ixlevan.modal.Advertise;
import com.ixlevan.modal.Animation;
import com.ixlevan.modal.Category;
import com.ixlevan.utils.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The NewApi suppression covers the whole activity, so calls above the minimum SDK are not flagged
 * anywhere in it.
 */
@SuppressLint("NewApi")
public class ChatMainActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Pages in adapter order; position i must match ANIMINDEX..CHATINDEX, because
	 * getPageFragment() and getChatFragment() index straight into this list and cast the result.
	 */
	private List<Fragment> fragments;

	private TextView lotteryBtn;
	private TextView settingBtn;

	// ViewPager 下滑动的Button
	private List<RadioButton> radioList;
	// ViewPager
	private ViewPager mPager;

	private LotteryDialog lotteryDialog;
	private WinGiftDialog winGiftDialog;

	private Context mContext;
	private TextView canlottery;
	private MarqueeTextView recomdTextView;
	private RelativeLayout recomdTimeLayout;
	private TextView badge;

	/**
	 * Tracks the visible page; onPageSelected and the tab click methods keep it in step with the
	 * pager.
	 */
	private int currIndex = 0;
	private static final int ANIMINDEX = 0;
	private static final int GAMEINDEX = 1;
	private static final int READINDEX = 2;
	private static final int CHATINDEX = 3;

	/**
	 * Second condition for the lottery; onClick needs this true and currTime at 0, and the wheel's
	 * start animation clears it again.
	 */
	private boolean isClickAd = false;

	/**
	 * Milliseconds left before the lottery unlocks; the startup thread sets it to 0 or ALLTIME,
	 * the countdown runnable lowers it in 1000 ms steps, and a finished spin resets it to ALLTIME.
	 */
	private int currTime = ALLTIME;
	/**
	 * 300000 ms, or five minutes, which is the full lottery wait and also the minimum gap since
	 * the last recorded exit.
	 */
	private static final int ALLTIME = 300000;

	private NetworkConnectChangedReceiver networkConnectChangedReceiver;
	private IntentFilter filter;
	public String playMsgId;
	/**
	 * At most one pending reload delay; a new Wi-Fi connect event stops the old one before
	 * starting another.
	 */
	private PageLoadDelay mPageLoadDelay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_main);

		initData();
		initView();
		register();

	}

	private AlertDialog newGameNotifDialog;
	private SharedPreferences mSharedPreferences;

	/**
	 * 新游通知
	 */
	@SuppressWarnings("deprecation")
	private void notifyNewGames() {
		// Skips the check while an earlier notice is still on screen, so repeated resumes never
		// stack dialogs.
		if (newGameNotifDialog == null || (!newGameNotifDialog.isShowing())) {
			List<GameBean> newGames = GameDao.getInstance(mContext).getAllNewGames();
			if (newGames == null || newGames.isEmpty()) {
				return;
			}
			StringBuffer sb = new StringBuffer();
			for (GameBean gameBean : newGames) {
				// Each game is listed once per install, keyed by "##" plus its play URL; the flag
				// is cleared as soon as it is listed, so a later call shows only games not yet
				// announced.
				if (mSharedPreferences.getBoolean("##" + gameBean.getPlayUrl(), true)) {
					mSharedPreferences.edit().putBoolean("##" + gameBean.getPlayUrl(), false).commit();
					sb.append("* " + gameBean.getGameName());
					sb.append("\n");
				}
			}
			String notifStr = sb.toString();
			if (!TextUtils.isEmpty(notifStr)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				String content = "有新游戏上线了哟，前去看一下吧~！" + "\n\n";
				content += notifStr;
				builder.setMessage(content);
				builder.setTitle("温馨提示");
				builder.setPositiveButton("前去看看", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only jumps when the games page is not already current; onPageSelected
						// then updates currIndex and the tab.
						if (currIndex != GAMEINDEX) {
							mPager.setCurrentItem(GAMEINDEX, false);
						}
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// Kept in the field so the guard above can tell whether it is still showing.
				newGameNotifDialog = builder.create();
				newGameNotifDialog.setCancelable(false);
				newGameNotifDialog.show();
			}
		}
	}

	@SuppressLint("ShowToast")
	private void initData() {
		mContext = ChatMainActivity.this;

		MobclickAgent.setDebugMode(false);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);

		HttpUtil.saveInfo(this);

		// 判断下是否初始化成功
		if (!getIntent().hasExtra("Success")) {
			// Without "Success", a "NoNetWork" start is allowed and makes page 0 a
			// DownloadFragment; any other start shows the init-failed toast and closes the
			// activity.
			if (getIntent().hasExtra("NoNetWork")) {
				noNetWork = true;
			} else {
				Toast.makeText(this, R.string.init_failed, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		FensaNiaApp.getInstance().setMainContext(this);
		FensaNiaApp.getInstance().setMainHandler(mainHandler);

		// Reads the gift preferences off the main thread; currTime becomes 0 (lottery ready) on
		// first use, when hasNoGift is set, or when lastTime, written in onDestroy, is at least
		// ALLTIME old. Example: an exit 200000 ms ago leaves currTime at ALLTIME.
		new Thread(new Runnable() {

			@Override
			public void run() {
				SharedPreferences sp = getSharedPreferences("gift", Context.MODE_PRIVATE);
				boolean firstUse = sp.getBoolean("firstUse", true);
				boolean hasNoGift = sp.getBoolean("hasNoGift", false);
				long lastTime = sp.getLong("lastTime", 0);
				if (firstUse) {
					sp.edit().putBoolean("firstUse", false).commit();
				}
				// The first-use flag is written above, so only the very first launch takes the
				// firstUse branch.
				currTime = (firstUse || hasNoGift || (System.currentTimeMillis() - lastTime) >= ALLTIME) ? 0 : ALLTIME;
			}
		}).start();
		longClickBroadCastReceiver = new LongClickBroadCastReceiver();
		IntentFilter longClickIntentFilter = new IntentFilter("com.FensaNia.game.chat");
		// On API 33 and above, the not-exported flag keeps other apps' broadcasts from reaching it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(longClickBroadCastReceiver, longClickIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(longClickBroadCastReceiver, longClickIntentFilter);
		}

	}

	private void initView() {

		lotteryBtn = (TextView) findViewById(R.id.lottery);
		lotteryBtn.setOnClickListener(this);
		lotteryBtn.setOnTouchListener(this);
		settingBtn = (TextView) findViewById(R.id.setting);
		settingBtn.setOnClickListener(this);
		settingBtn.setOnTouchListener(this);

		recomdTimeLayout = (RelativeLayout) findViewById(R.id.recomdTime);
		recomdTimeLayout.setOnClickListener(new OnRecomdClickListener());
		recomdTextView = (MarqueeTextView) findViewById(R.id.recomdTx);
		badge = (TextView) findViewById(R.id.badge);
		canlottery = (TextView) findViewById(R.id.can_lottery);

		// Tab order here must match the page order, since onPageSelected checks
		// radioList.get(position).
		radioList = new ArrayList<RadioButton>();
		radioList.add((RadioButton) findViewById(R.id.main_btn_news));
		radioList.add((RadioButton) findViewById(R.id.main_btn_photo));
		radioList.add((RadioButton) findViewById(R.id.main_btn_read));
		radioList.add((RadioButton) findViewById(R.id.main_btn_chat));

		radioList.get(0).setChecked(true);

		// 获取ViewPager对象
		mPager = (ViewPager) findViewById(R.id.vPager);

		// The four init calls must run in this order so each fragment lands at its index constant.
		fragments = new ArrayList<Fragment>();
		fragments.clear();
		initAnimFragment();
		initGameFragment();
		initReadFragment();
		initChatFragment();

		// 关联Adapter
		mPager.setAdapter(new TabsViewPagerAdapter(((FragmentActivity) mContext).getSupportFragmentManager(), fragments));
		mPager.setCurrentItem(ANIMINDEX, false);
		// 这是一个监听器，当ViewPager变化时触发
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Set after the adapter, with the page-change listener already attached.
		mPager.setOffscreenPageLimit(0);

	}

	/**
	 * True when the app started offline; it makes page 0 a DownloadFragment and lets Wi-Fi connect
	 * events trigger a reload until handler case 0 clears it.
	 */
	private boolean noNetWork = false;

	/**
	 * Chooses page 0 from the startup mode; online it forwards the lists from the launch intent.
	 */
	private void initAnimFragment() {
		if (noNetWork) {
			fragments.add(DownloadFragment.newInstance(new Bundle()));
		} else {
			fragments.add(MainFragment.newInstance(initAnimBundle(getIntent())));
		}
	}

	private void initGameFragment() {
		fragments.add(GameFragment.newInstance(new Bundle()));
	}

	private void initReadFragment() {
		fragments.add(FragmentReader.newInstance(new Bundle()));
	}

	private void initChatFragment() {
		fragments.add(FragmentChat.newInstance(new Bundle()));
	}

	private void register() {
		networkConnectChangedReceiver = new NetworkConnectChangedReceiver();
		filter = new IntentFilter();
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("android.net.wifi.STATE_CHANGE");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkConnectChangedReceiver, filter);

	}

	/**
	 * Waits about 1.5 s (300 passes of 5 ms sleep) after a Wi-Fi connect event, then asks handler
	 * to fetch fresh data; setting isRun to false cancels it before it posts.
	 */
	private class PageLoadDelay extends Thread {
		public boolean isRun = false;
		/**
		 * Public and counted down in place, so each instance can run only once.
		 */
		public int waitCount = 300;

		@Override
		public void run() {
			// The loop ends early when isRun is cleared; an interrupt only prints the stack trace
			// and the loop keeps checking isRun.
			while (waitCount > 0 && isRun) {
				waitCount--;
				try {
					sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Posts only when the full wait ran out and it was not cancelled, so a newer connect
			// event wins over an older one.
			if (waitCount <= 0 && isRun) {
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Copies the four parcelable lists from a prepared intent into fragment arguments and marks
	 * them with Success=true; it is used both at startup and after a network reload.
	 */
	private Bundle initAnimBundle(Intent intent) {
		ArrayList<Animation> Animations = intent.getParcelableArrayListExtra("Animations");
		ArrayList<Animation> Recommends = intent.getParcelableArrayListExtra("Recommends");
		ArrayList<Advertise> Advertises = intent.getParcelableArrayListExtra("Advertises");
		ArrayList<Category> Categories = intent.getParcelableArrayListExtra("Categories");
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("Animations", Animations);
		bundle.putParcelableArrayList("Categories", Categories);
		bundle.putParcelableArrayList("Advertises", Advertises);
		bundle.putParcelableArrayList("Recommends", Recommends);
		bundle.putBoolean("Success", true);
		return bundle;
	}

	@Override
	protected void onResume() {
		System.out.println("Main--onResume");
		super.onResume();
		// The badge is refreshed only when a group id is stored, because showUnReadMsgCount looks
		// up that conversation.
		if (!TextUtils.isEmpty(new User(this).getGroupId())) {
			showUnReadMsgCount();
		}
		// The listener is set again on every resume so incoming chat messages update the badge.
		getChatFragment().setOnReceiveMessageListener(new FragmentChat.OnReceiveMessageListener() {
			@Override
			public void onReceive(EMMessage message) {
				showUnReadMsgCount();
			}
		});
		// Resuming on the chat page reloads chat data and the background, since the fragment is
		// paused whenever the page is left or the activity pauses.
		if (currIndex == CHATINDEX) {
			FensaNiaApp.getInstance().initChatData();
			getChatFragment().setNewChatBackGround();
		}
		// Posts message 6 with a 3 s delay, so the new-game dialog comes up after the page has
		// settled.
		showNewGameNotif();
		HttpUtil.showNewVersionDialog(this);
		EMChatManager.getInstance().activityResumed();
	}

	private void showNewGameNotif() {
		mainHandler.sendEmptyMessageDelayed(6, 3000);
	}

	@Override
	protected void onPause() {
		System.out.println("Main--onPause");
		getChatFragment().onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		System.out.println("Main--onDestroy");
		// Drops pending messages such as the delayed new-game notice and the countdown ticks, so
		// none run on a destroyed activity.
		mainHandler.removeCallbacksAndMessages(null);
		checkTimeHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(longClickBroadCastReceiver);
		unregisterReceiver(networkConnectChangedReceiver);
		// Saves the exit time that the startup thread compares with ALLTIME on the next launch.
		getSharedPreferences("gift", MODE_PRIVATE).edit().putLong("lastTime", TimeUtil.currentTimeMillis(true)).commit();
		super.onDestroy();
	}

	/**
	 * 显示未读消息数
	 */
	private void showUnReadMsgCount() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(new User(this).getGroupId());
		// The count comes from the conversation of the stored group id.
		int unreadMsgCountTotal = conversation.getUnreadMsgCount();
		if (badge != null && unreadMsgCountTotal > 0 && currIndex != CHATINDEX) {
			badge.setVisibility(View.VISIBLE);
			// Shown only when off the chat page, and capped for display: 150 unread shows "99".
			badge.setText(String.valueOf(unreadMsgCountTotal >= 99 ? 99 : unreadMsgCountTotal));
		}
	}

	/**
	 * Opens the wheel through mainHandler case 1 after 100 ms instead of calling showLottery
	 * directly.
	 */
	private void showLotteryDialog() {
		Message msg = mainHandler.obtainMessage();
		msg.what = 1;
		mainHandler.sendMessageDelayed(msg, 100);
	}

	/**
	 * Main-thread dispatcher, keyed by msg.what: 6 new-game notice, 0 ad clicked, 3 win result, 1
	 * open wheel, 4 gift bag, 5 jump to games, 2 close wheel, 24 send file from msg.obj.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mainHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				notifyNewGames();
				break;
			// Same effect as the CLICKADD broadcast: marks the ad as clicked and shows the
			// click-to-spin banner.
			case 0:
				isClickAd = true;
				checkTimeHandler.sendEmptyMessage(3);
				break;
			// msg.obj carries the win result handed to WinGiftDialog; the countdown is reset to
			// the full wait.
			case 3:
				// 显示中奖结果
				showWinGiftDialog(msg.obj);
				currTime = ALLTIME;
				break;
			// Hides the can-lottery marker first; a failure to show the dialog is only printed,
			// and each path still breaks.
			case 1:
				canlottery.setVisibility(View.GONE);
				try {
					showLottery();
					break;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			case 4:
				openGiftBag();
				break;
			case 5:
				// Asks the games page to refresh before switching to it, when that page is a
				// GameFragment.
				BmobBaseFragment fragment = getPageFragment(GAMEINDEX);
				if (fragment != null && fragment instanceof GameFragment) {
					((GameFragment) fragment).getQueryGame(true);
				}
				mPager.setCurrentItem(GAMEINDEX, false);
				break;
			// Closes the wheel; this relies on showLottery having created lotteryDialog.
			case 2:
				lotteryDialog.cancel();
				lotteryDialog.dismiss();
				break;
			// msg.obj must be the Uri of the file to send.
			case 24:
				getChatFragment().sendFile((Uri) msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 切换到动漫页
	 * */
	public void animClick(View view) {
		mPager.setCurrentItem(ANIMINDEX, false);
		currIndex = ANIMINDEX;
		notifyPageVisible(currIndex);
	}

	/**
	 * 切换到游戏页
	 */
	public void gameClick(View view) {
		mPager.setCurrentItem(GAMEINDEX, false);
		currIndex = GAMEINDEX;

		notifyPageVisible(currIndex);

	}

	public void readClick(View view) {
		mPager.setCurrentItem(READINDEX, false);
		currIndex = READINDEX;
		notifyPageVisible(currIndex);

	}

	/**
	 * Opening chat also hides the unread badge, since the messages are now on screen.
	 */
	public void chatClick(View view) {

		mPager.setCurrentItem(CHATINDEX, false);
		badge.setVisibility(View.GONE);
		currIndex = CHATINDEX;
		notifyPageVisible(currIndex);

	}

	@Override
	public void onBackPressed() {

		// Back first closes the chat "more" panel and restores the emoticon icon state; only when
		// that panel is absent or hidden does it leave the activity.
		FragmentChat fragmentChat = getChatFragment();
		if (fragmentChat != null && fragmentChat.more != null) {
			if (fragmentChat.more.getVisibility() == View.VISIBLE) {
				fragmentChat.more.setVisibility(View.GONE);
				fragmentChat.iv_emoticons_normal.setVisibility(View.VISIBLE);
				fragmentChat.iv_emoticons_checked.setVisibility(View.INVISIBLE);
			} else {
				finish();
				super.onBackPressed();
			}
		} else {
			finish();
			super.onBackPressed();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// 同一群组时沿用当前页面，否则重新启动
		String username = intent.getStringExtra("userId");
		// Keeps the current instance when the intent's userId matches the stored group id;
		// otherwise it closes and starts again with the new intent.
		if (!TextUtils.isEmpty(new User(this).getGroupId()) && new User(this).getGroupId().equals(username)) {
			super.onNewIntent(intent);
		} else {
			finish();
			startActivity(intent);
		}
	}

	/**
	 * 监听返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("resultCode = " + resultCode);
		// Result code 26 logs out of chat whatever request started the activity, and it is checked
		// before RESULT_OK.
		if (resultCode == 26) {
			getChatFragment().logout();
			return;
		}
		// Request codes route results to the chat fragment: 2 clear conversation, 18 camera photo,
		// 19 gallery image, 24 file, 4 location, 11 paste, 25 blacklist.
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {
				// 清空会话
				EMChatManager.getInstance().clearConversation(new User(this).getGroupId());
				getChatFragment().adapter.refresh();
			} else if (requestCode == 18) { // 发送照片
				if (getChatFragment().cameraFile != null && getChatFragment().cameraFile.exists())
					getChatFragment().sendPicture(getChatFragment().cameraFile.getAbsolutePath());
			} else if (requestCode == 19) { // 发送本地图片
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						getChatFragment().sendPicByUri(selectedImage);
					}
				}
			} else if (requestCode == 24) { // Receive file
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						getChatFragment().sendFile(uri);
					}
				}
			} else if (requestCode == 4) { // 地图
				double latitude = data.getDoubleExtra("latitude", 0);
				double longitude = data.getDoubleExtra("longitude", 0);
				String locationAddress = data.getStringExtra("address");
				if (locationAddress != null && !locationAddress.equals("")) {
					getChatFragment().more(getChatFragment().more);
					getChatFragment().sendLocationMsg(latitude, longitude, "", locationAddress);
				} else {
					Toast.makeText(this, "无法获取到您的位置信息！", Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == 11) {
				// Paste only sends when the clipboard holds an image marker, the "EASEMOBIMG"
				// prefix plus a local path written by the long-click copy action.
				if (!TextUtils.isEmpty(getChatFragment().clipboard.getText())) {
					String pasteText = getChatFragment().clipboard.getText().toString();
					if (pasteText.startsWith("EASEMOBIMG")) {
						// 把图片前缀去掉，还原成正常的path
						getChatFragment().sendPicture(pasteText.replace("EASEMOBIMG", ""));
					}
				}
			} else if (requestCode == 25) { // 移入黑名单
				// The adapter position comes back in the result's "position" extra.
				EMMessage blacklistMsg = getChatFragment().adapter.getItem(data.getIntExtra("position", -1));
				getChatFragment().addUserToBlacklist(blacklistMsg.getFrom());
			} else {
				// Any other request refreshes the list and reports RESULT_OK when the conversation
				// has messages; request 21 refreshes even when it is empty.
				if (getChatFragment().conversation.getMsgCount() > 0) {
					getChatFragment().adapter.refresh();
					setResult(RESULT_OK);
				} else if (requestCode == 21) {
					getChatFragment().adapter.refresh();
				}
			}
		}
	}

	/**
	 * The cast holds only while page CHATINDEX is a FragmentChat, which initView sets up.
	 */
	public FragmentChat getChatFragment() {
		return (FragmentChat) fragments.get(CHATINDEX);
	}

	public BmobBaseFragment getPageFragment(int index) {
		return (BmobBaseFragment) fragments.get(index);
	}

	/**
	 * 指引页面改变时调用
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Tells the current page it is visible once a swipe settles, so it runs after
		 * onPageSelected has updated currIndex.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				notifyPageVisible(currIndex);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Pauses chat only when leaving the chat page, before currIndex moves on.
			if (currIndex == CHATINDEX && currIndex != position) {
				getChatFragment().onPause();
			}
			currIndex = position;
			radioList.get(position).setChecked(true);
		}
	}

	/**
	 * Calls visibleInScreen on the page at the given index; instanceof guards page 0, which may be
	 * a DownloadFragment when offline.
	 */
	private void notifyPageVisible(int currIndex) {
		switch (currIndex) {
		case ANIMINDEX:
			Fragment fragment = getPageFragment(ANIMINDEX);
			if (fragment instanceof MainFragment) {
				((MainFragment) fragment).visibleInScreen();
			}

			break;

		case GAMEINDEX:
			Fragment gameFragment = getPageFragment(currIndex);
			if (gameFragment instanceof GameFragment) {
				((GameFragment) gameFragment).visibleInScreen();
			}

			break;
		case READINDEX:
			Fragment readFragment = getPageFragment(currIndex);
			if (readFragment instanceof FragmentReader) {
				((FragmentReader) readFragment).visibleInScreen();
			}
			break;
		case CHATINDEX:
			getChatFragment().visibleInScreen();
			badge.setVisibility(View.GONE);
			break;
		default:
			break;

		}
	}

	/**
	 * 显示赢取奖品的信息
	 */
	private void showWinGiftDialog(Object obj) {
		// Any earlier win dialog is closed and dropped before a new one is built.
		if (winGiftDialog != null) {
			winGiftDialog.cancel();
			winGiftDialog.dismiss();
			winGiftDialog = null;
		}
		winGiftDialog = new WinGiftDialog(ChatMainActivity.this, R.style.MyDialog, obj, mainHandler);
		winGiftDialog.setCancelable(false);
		// Winning a game refreshes the games list without a page jump; winning a surface opens the
		// gift bag.
		winGiftDialog.setOnWinGameListener(new WinGiftDialog.OnWinGameListener() {

			@Override
			public void onWinGame() {
				((GameFragment) getPageFragment(GAMEINDEX)).getQueryGame(false);
			}

			@Override
			public void onWinSurface() {
				openGiftBag();
			}
		});
		winGiftDialog.show();

	}

	/**
	 * 显示大转盘
	 * 
	 */
	private void showLottery() throws Exception {
		// The wheel dialog and its listener are built once and then reused on later spins.
		if (lotteryDialog == null) {
			lotteryDialog = new LotteryDialog(ChatMainActivity.this, R.style.MyDialog);
			lotteryDialog.setCancelable(false);
			lotteryDialog.setOnAnimationListener(new TurntableView.OnAnimationListener() {

				// A spin restarts the cycle: full wait, the ad must be clicked again, and the
				// countdown starts.
				@Override
				public void onAnimStart() {
					currTime = ALLTIME;
					isClickAd = false;
					checkTimeHandler.post(checkTimeRunnable);
				}

				// The save task gets mainHandler, so it can post back to it.
				@Override
				public void onAnimOver() {
					System.out.println("=== onAnimOver ===");
					new AsynSaveLotteryTask(mContext, mainHandler).execute();
				}
			});
		}
		lotteryDialog.show();
	}

	/**
	 * 查看所有奖品
	 */
	private void openGiftBag() {
		Intent intent = new Intent(this, ShowAllGiftActivity.class);
		startActivity(intent);

	}

	private void goToSettingActivity() {
		Intent intent = new Intent(this, FragmentSettings.class);
		startActivity(intent);
	}

	/**
	 * Drives the lottery banner: 0 shows minutes left, 1 hides it, 2 shows ready to spin, 3 shows
	 * click to spin when the user is not a tester and the ad state is on.
	 */
	@SuppressLint("HandlerLeak")
	private Handler checkTimeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:// 显示时间
				System.out.println("currTime checkTimeHandler what 00");
				// Minutes are rounded up by one: currTime 300000 gives 300000/60000 + 1 = 6, and
				// 60000 gives 2.
				recomdTextView.setText(getString(R.string.can_lottery_gift_remind) + String.valueOf((currTime / 60000 + 1)) + getString(R.string.time_reming));
				recomdTimeLayout.setVisibility(View.VISIBLE);
				break;
			case 1:// 不显示时间
				recomdTimeLayout.setVisibility(View.GONE);
				break;
			case 2: // 开始点击显示转盘
				canlottery.setVisibility(View.VISIBLE);
				recomdTimeLayout.setVisibility(View.VISIBLE);
				recomdTextView.setText(R.string.can_lottery_gift);
				break;
			case 3:
				if (!new User(mContext).getAppTest() && new User(mContext).getAdState()) {
					recomdTextView.setText(getString(R.string.can_click_lottery_gift));
					recomdTimeLayout.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Ticks once a second on checkTimeHandler; a banner update goes out only on whole minutes, and
	 * it stops at 0.
	 */
	private Runnable checkTimeRunnable = new Runnable() {
		@Override
		public void run() {
			// Skips 0, so the ready banner from message 2 is not replaced by a minutes banner.
			if (currTime % 60000 == 0 && currTime != 0) {

				System.out.println("currTime  ----- 60 ----");
				Message msg = checkTimeHandler.obtainMessage();
				msg.what = 0;
				msg.obj = currTime;
				checkTimeHandler.sendMessage(msg);
			}

			// At 0 the wheel is ready and the runnable stops posting itself.
			if (currTime == 0) {
				checkTimeHandler.sendEmptyMessage(2);
				checkTimeHandler.removeCallbacks(checkTimeRunnable);

			} else {
				// The next tick is posted before the decrement, so it sees the lowered value; from
				// 300000 it reaches 0 after 300 ticks.
				checkTimeHandler.postDelayed(checkTimeRunnable, 1000);
				currTime -= 1000;

			}

		}
	};

	/**
	 * Darkens the text on press and restores white on release, as visual feedback for the two text
	 * buttons.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			((TextView) v).setTextColor(Color.parseColor("#575757"));
			break;

		case MotionEvent.ACTION_UP:
			((TextView) v).setTextColor(Color.parseColor("#ffffff"));
			break;
		}
		// Returning false lets the click listener still get the tap.
		return false;
	}

	/**
	 * Reloads network data: case 1 asks ApiConnector for a prepared intent, and its success posts
	 * a message whose what stays 0, so case 0 rebuilds the pages.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// A null intent skips the rebuild, but the games page is still told it is visible.
			case 0: // 已连接网络, 则显示新界面
				Intent intent = (Intent) msg.obj;
				if (intent != null) {

					// Replaces only page 0, then sets a new adapter so the pager picks up the
					// changed list.
					fragments.set(ANIMINDEX, MainFragment.newInstance(initAnimBundle(intent)));
					mPager.setAdapter(new TabsViewPagerAdapter(((FragmentActivity) mContext).getSupportFragmentManager(), fragments));
					// 设置当前显示标签页为第一页
					mPager.setCurrentItem(0, false);
					radioList.get(0).setChecked(true);
					// Cleared so later Wi-Fi connect events no longer start a reload.
					noNetWork = false;
				}
				Fragment gameFragment = getPageFragment(GAMEINDEX);
				if (gameFragment != null && gameFragment instanceof GameFragment) {
					((GameFragment) gameFragment).visibleInScreen();
				}
				break;
			case 1: // 检测网络状态：已连接网络， 但是未显示new 界面
				ApiConnector.instance().getPrepareIntent(mContext, new ApiConnector.OnPrepareIntentHandler() {

					@Override
					public void onSuccess(Intent intent) {
						// obtainMessage leaves what at 0, which routes this message to case 0
						// above.
						Message msgIntent = handler.obtainMessage();
						msgIntent.obj = intent;
						handler.sendMessage(msgIntent);
						System.out.println(" isConnected  onSuccess");
					}

					@Override
					public void onFailure(Intent intent) {
						System.out.println("isConnected  onFailure");
					}
				});
				break;
			default:
				break;
			}
		}
	};

	private LongClickBroadCastReceiver longClickBroadCastReceiver;

	/**
	 * Takes chat long-click actions as "com.FensaNia.game.chat" broadcasts whose "resultCode"
	 * extra picks the action and whose "position" extra picks the message.
	 */
	private class LongClickBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent data) {
			int resultCode = data.getIntExtra("resultCode", -1);
			System.out.println("---LongClickBroadCastReceiver---");
			switch (resultCode) {
			case 1: // 复制消息
				// Image messages are copied as the prefix plus the local path, so the paste
				// request can tell them from text.
				EMMessage copyMsg = getChatFragment().adapter.getItem(data.getIntExtra("position", -1));
				if (copyMsg.getType() == EMMessage.Type.IMAGE) {
					ImageMessageBody imageBody = (ImageMessageBody) copyMsg.getBody();
					getChatFragment().clipboard.setText("EASEMOBIMG" + imageBody.getLocalUrl());
				} else {
					TextMessageBody body = (TextMessageBody) copyMsg.getBody();
					getChatFragment().clipboard.setText(body.getMessage());
				}

				break;
			// Code 5 prints a log line and then falls through, sharing the resend path with 6, 7,
			// 8, 10 and 14.
			case 5:
				System.out.println("REQUEST_CODE_TEXT");
			case 6:
			case 7:
			case 8:
			case 10:
			case 14:
				getChatFragment().resendMessage();
				break;
			case 2: // 删除消息
				// Deletes by message id from the conversation, then refreshes the adapter.
				EMMessage deleteMsg = getChatFragment().adapter.getItem(data.getIntExtra("position", -1));
				getChatFragment().conversation.removeMessage(deleteMsg.getMsgId());
				getChatFragment().adapter.refresh();
				// Selects the row just above the deleted position; with no position extra it uses
				// the adapter's count.
				getChatFragment().listView.setSelection(data.getIntExtra("position", getChatFragment().adapter.getCount()) - 1);
				break;
			case 4: // 地图
				double latitude = data.getDoubleExtra("latitude", 0);
				double longitude = data.getDoubleExtra("longitude", 0);
				String locationAddress = data.getStringExtra("address");
				if (locationAddress != null && !locationAddress.equals("")) {
					getChatFragment().more(getChatFragment().more);
					getChatFragment().sendLocationMsg(latitude, longitude, "", locationAddress);
				} else {
					Toast.makeText(context, "无法获取到您的位置信息！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 23: // 发送视频
				// Writes a thumbnail to a file named with the current time under the image path,
				// then sends the video with that thumbnail and the duration.
				int duration = data.getIntExtra("dur", 0);
				String videoPath = data.getStringExtra("path");
				File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
				Bitmap bitmap = null;
				FileOutputStream fos = null;
				try {
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
					// When no frame can be taken, the bundled video icon is used as the thumbnail.
					if (bitmap == null) {
						EMLog.d("chatactivity", "problem load video thumbnail bitmap,use default icon");
						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_panel_video_icon);
					}
					fos = new FileOutputStream(file);

					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (fos != null)
							fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (bitmap != null)
						bitmap.recycle();
				}
				// Runs even when writing the thumbnail failed, since any exception is only
				// printed.
				getChatFragment().sendVideo(videoPath, file.getAbsolutePath(), duration);
				break;
			case 26: // 退出登录
				getChatFragment().logout();
				break;
			// The ad-clicked code sets the second lottery condition and shows the click-to-spin
			// banner.
			case SocialLoginConfig.CLICKADD: // 已点击广告
				isClickAd = true;
				checkTimeHandler.sendEmptyMessage(3);
				break;
			case 24: // Receive File
				System.out.println("---REQUEST_CODE_SELECT_FILE---");
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						getChatFragment().sendFile(uri);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	public void contactDetails(View view) {
	}

	public void editClick(View view) {
		getChatFragment().editClick(view);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.lottery: // 显示大转盘
			// Both gates must hold: an ad has been clicked and the countdown has reached 0; the
			// banner is then hidden.
			if (isClickAd && currTime == 0) {
				// 可以显示大转盘
				showLotteryDialog();
				checkTimeHandler.sendEmptyMessage(1);

			} else {
				Toast.makeText(ChatMainActivity.this, R.string.time_not_come, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.setting:// 进入设置界面
			goToSettingActivity();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Release events are also forwarded to the games page while it is current, and normal
		// dispatch always follows.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			if (currIndex == GAMEINDEX) {
				getPageFragment(GAMEINDEX).dispatchTouchEvent(ev);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Only the Wi-Fi "STATE_CHANGE" action is acted on; the other registered actions reach here
	 * and are ignored.
	 */
	class NetworkConnectChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.net.wifi.STATE_CHANGE".equals(action)) {

				Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					NetworkInfo.State state = networkInfo.getState();
					boolean isConnect = state == NetworkInfo.State.CONNECTED;

					// A reload is scheduled only when a connection comes up after an offline
					// start.
					if (isConnect && noNetWork) {
						// Cancels and interrupts any pending delay so repeated connect events
						// produce one reload.
						if (mPageLoadDelay != null) {
							mPageLoadDelay.isRun = false;
							mPageLoadDelay.interrupt();
							mPageLoadDelay = null;
						}
						mPageLoadDelay = new PageLoadDelay();
						mPageLoadDelay.isRun = true;
						mPageLoadDelay.start();
					}
				}

			}
		}
	}

	/**
	 * View-based pager adapter; pages are matched by view identity, and each view is inserted at
	 * child index 0 on instantiate.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		// 界面列表
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 删除指定位置的条目
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// 显示指定位置的条目
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			// 获取需要展示的条目数量
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// 判断视图与对象是否对应
			return view == object;
		}
	}

	private class OnRecomdClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Tapping the banner says whether the lottery is ready, judged by the countdown only
			// and not by the ad click.
			int stringId = currTime == 0 ? R.string.can_lottery_gift : R.string.time_not_come;
			Toast.makeText(mContext, stringId, Toast.LENGTH_SHORT).show();
		}
	}

}
