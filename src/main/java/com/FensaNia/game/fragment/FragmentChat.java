/*
 * Shows either a login panel or a group chat, switching on whether the chat manager has a current
 * user and the app's User is marked logged in. Messages come from one conversation keyed by the
 * user's group id, and every change calls MessageAdapter.refresh, which rereads the whole list.
 * Work the host activity must finish is handed over in two ways: broadcasts on Conf.CHAT_ACTION
 * carrying a resultCode, or startActivityForResult on the host activity. The host then calls back
 * into public methods such as sendPicture, sendVideo, sendLocationMsg, resendMessage and
 * addUserToBlacklist. The conversation, resendPos and cameraFile fields are the state shared
 * between the menu, the launched screens and these callbacks.
 */
package com.FensaNia.game.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.FensaNia.game.ChatAlertActivity;
import com.FensaNia.game.FensaNiaApp;
import com.FensaNia.game.FilesActivity;
import com.FensaNia.game.R;
import com.FensaNia.news.domain.Surface;
import com.FensaNia.news.util.AppConstant;
import com.FensaNia.news.util.QQLoginAsyncTask;
import com.bmob.server.BmobBaseFragment;
import com.bmob.server.Conf;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.PathUtil;
import com.ixlevan.auth.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 群聊页：未登录时选择游客（昵称）或QQ登录，登录后在群里收发消息，用礼包中选中的气泡、聊天背景和头像挂件显示
 */
public class FragmentChat extends BmobBaseFragment implements View.OnClickListener, EMChatManager.OnNewMessageListener {

	/**
	 * Set by the host through setOnReceiveMessageListener and called for every new message, after
	 * the list has been refreshed.
	 */
	public interface OnReceiveMessageListener {
		void onReceive(EMMessage message);
	}

	public ListView listView;
	public MessageAdapter adapter;
	/**
	 * Null until showChat runs and set back to null by logout; while it is null the adapter shows
	 * an empty list.
	 */
	public EMConversation conversation;
	private View chatRoot;
	private View loginLayout;
	private View chatLayout;
	private View loginProgress;
	private EditText nickname;
	private EditText mEditTextContent;
	private OnReceiveMessageListener onReceiveMessageListener;
	// 附件面板，和表示它开关的两个图标（主页的返回键也用）
	public View more;
	public TextView iv_emoticons_normal;
	public TextView iv_emoticons_checked;
	/**
	 * The output file handed to the camera app; every tap on take picture replaces it with a new
	 * timestamped file.
	 */
	public File cameraFile;
	public ClipboardManager clipboard;
	/**
	 * Position chosen in the long-press menu, read later by resendMessage; it indexes the adapter
	 * list as it was when the menu opened.
	 */
	private int resendPos;

	// 主页 onActivityResult 和 LongClickBroadCastReceiver 认的请求码/结果码
	private static final int RESULT_CODE_COPY = 1;
	/**
	 * Shares the value 2 with REQUEST_CODE_EMPTY_HISTORY, but the two travel on different
	 * channels: this one as a broadcast resultCode, the other as an activity request code.
	 */
	private static final int RESULT_CODE_DELETE = 2;
	private static final int REQUEST_CODE_EMPTY_HISTORY = 2;
	private static final int REQUEST_CODE_MAP = 4;
	private static final int REQUEST_CODE_COPY_AND_PASTE = 11;
	private static final int REQUEST_CODE_CAMERA = 18;
	private static final int REQUEST_CODE_LOCAL = 19;
	private static final int REQUEST_CODE_GROUP_DETAIL = 21;
	private static final int REQUEST_CODE_SELECT_VIDEO = 23;
	private static final int REQUEST_CODE_ADD_TO_BLACKLIST = 25;
	// 重发的结果码，按 EMMessage.Type 的顺序：TXT, IMAGE, FILE, VIDEO, LOCATION
	private static final int[] RESEND_CODES = { 5, 7, 10, 14, 8 };

	public static FragmentChat newInstance(Bundle bundle) {
		FragmentChat fragment = new FragmentChat();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		chatRoot = inflater.inflate(R.layout.fragment_chat, container, false);
		loginLayout = chatRoot.findViewById(R.id.login_layout);
		chatLayout = chatRoot.findViewById(R.id.chat_layout);
		loginProgress = chatRoot.findViewById(R.id.login_progress);
		nickname = (EditText) chatRoot.findViewById(R.id.nickname);
		mEditTextContent = (EditText) chatRoot.findViewById(R.id.et_sendmessage);
		listView = (ListView) chatRoot.findViewById(R.id.list);
		chatRoot.findViewById(R.id.guest_login).setOnClickListener(this);
		chatRoot.findViewById(R.id.qq_login).setOnClickListener(this);
		chatRoot.findViewById(R.id.btn_send).setOnClickListener(this);
		more = chatRoot.findViewById(R.id.more);
		iv_emoticons_normal = (TextView) chatRoot.findViewById(R.id.iv_emoticons_normal);
		iv_emoticons_checked = (TextView) chatRoot.findViewById(R.id.iv_emoticons_checked);
		// Every button in the attachment panel, plus the two panel toggles, goes to the single
		// onClick switch.
		int[] buttons = { R.id.iv_emoticons_normal, R.id.iv_emoticons_checked, R.id.btn_take_picture, R.id.btn_picture,
				R.id.btn_file, R.id.btn_video, R.id.btn_location, R.id.btn_group_detail, R.id.btn_clear_history };
		for (int id : buttons) {
			chatRoot.findViewById(id).setOnClickListener(this);
		}
		clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		// Returning true consumes the long press, so no normal item click follows the menu.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showMessageMenu(position);
				return true;
			}
		});
		// 剪贴板里是复制的图片时，长按输入框发送它
		mEditTextContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				CharSequence text = clipboard.getText();
				// Only clipboard text that starts with this marker counts as a copied picture; any
				// other text returns false, so the field's own long press still runs.
				if (text != null && text.toString().startsWith("EASEMOBIMG")) {
					alert(getString(R.string.chat_paste_picture), -1, REQUEST_CODE_COPY_AND_PASTE);
					return true;
				}
				return false;
			}
		});
		// The adapter must exist before setNewChatBackGround, because that method calls
		// adapter.refresh.
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		// Paired with removeMessageListener in onDestroy.
		EMChatManager.getInstance().addMessageListener(this);
		setNewChatBackGround();
		// Both checks are needed: a live chat session and the app's own login flag.
		if (EMChatManager.getInstance().getCurrentUser() != null && new User(getActivity()).isLogin()) {
			showChat();
		}
		return chatRoot;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 整个生命周期都收：翻到别的页时聊天页的视图被销毁，账号冲突也要退出登录
		// 只收本应用的广播（API 33 起），别的应用发不来冲突退出
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(conflictReceiver, new IntentFilter(AppConstant.CONFLICT), Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(conflictReceiver, new IntentFilter(AppConstant.CONFLICT));
		}
	}

	@Override
	public void onDestroy() {
		// Matches the registration in onCreate; a receiver left registered would keep calling
		// logout on a dead fragment.
		getActivity().unregisterReceiver(conflictReceiver);
		EMChatManager.getInstance().removeMessageListener(this);
		super.onDestroy();
	}

	/**
	 * 显示聊天页时：已登录则进入群聊，曾经登录过则用原账号重新登录，否则等用户选择登录方式
	 */
	@Override
	public void visibleInScreen() {
		User user = new User(getActivity());
		if (EMChatManager.getInstance().getCurrentUser() != null && user.isLogin()) {
			showChat();
		} else if (user.isLogin()) {
			// Logs in again through loginWithoutQQ with the stored username; if that succeeds, the
			// listener built in loginTask calls showChat.
			loginTask().loginWithoutQQ(user.getUsername());
		}
	}

	@Override
	public void goneFromScreen() {
	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
	}

	public void setOnReceiveMessageListener(OnReceiveMessageListener onReceiveMessageListener) {
		this.onReceiveMessageListener = onReceiveMessageListener;
		// 聊天页还没创建时也要收到消息，主页才能显示未读数
		EMChatManager.getInstance().addMessageListener(this);
	}

	/**
	 * 用礼包中选中的聊天背景，并按新选的气泡和挂件重画消息
	 */
	public void setNewChatBackGround() {
		Surface chatBg = FensaNiaApp.getInstance().getChatBgSur();
		if (chatBg == null) {
			// With no background chosen in the gift bag, the plain chat colour is used.
			chatRoot.setBackgroundResource(R.color.chat_bg);
		} else {
			// The chosen Surface's content id indexes the TFBOYS resource array; for example, id 3
			// uses TFBOYS[3].
			chatRoot.setBackgroundResource(AppConstant.SurfaceResource.TFBOYS[chatBg.getContentId()]);
		}
		// getView reads the bubble and cap choices again for every row, so a refresh is enough to
		// apply a new pick.
		adapter.refresh();
	}

	@Override
	public void onNewMessage(EMMessage message) {
		// Unread count is cleared only while the page is resumed and visible, so messages that
		// arrive while it is hidden stay counted for the host's badge.
		if (conversation != null && isResumed() && getUserVisibleHint()) {
			conversation.resetUnreadMsgCount();
		}
		if (adapter != null) {
			adapter.refresh();
			// Scrolls to the newest message, which is the last item.
			listView.setSelection(adapter.getCount() - 1);
		}
		if (onReceiveMessageListener != null) {
			onReceiveMessageListener.onReceive(message);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guest_login:
			loginTask().loginWithoutQQ(nickname.getText().toString().trim());
			break;
		case R.id.qq_login:
			loginTask().loginWithQQ();
			break;
		case R.id.btn_send:
			// Only a completely empty box is ignored; text made only of spaces is sent as typed.
			sendText(mEditTextContent.getText().toString());
			break;
		case R.id.iv_emoticons_normal:
		case R.id.iv_emoticons_checked:
			more(v);
			break;
		case R.id.btn_take_picture:
			selectPicFromCamera();
			break;
		case R.id.btn_picture:
			// Started through the activity, so the result reaches the host's onActivityResult with
			// REQUEST_CODE_LOCAL; the video pick below is started from this fragment and lands in
			// this fragment's onActivityResult.
			getActivity().startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_LOCAL);
			break;
		case R.id.btn_file:
			// 选中的文件由 FilesActivity 交给主页的 Handler（消息 24）
			startActivity(new Intent(getActivity(), FilesActivity.class));
			break;
		case R.id.btn_video:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_SELECT_VIDEO);
			break;
		case R.id.btn_location:
			sendMyLocation();
			break;
		case R.id.btn_group_detail:
			showGroupDetail();
			break;
		case R.id.btn_clear_history:
			alert(getString(R.string.chat_clear_history_confirm), -1, REQUEST_CODE_EMPTY_HISTORY);
			break;
		}
	}

	/**
	 * 打开或收起附件面板
	 */
	public void more(View view) {
		// The toggle works from the panel's current visibility; the two icons swap using
		// INVISIBLE, so the space they take in the layout stays the same.
		boolean show = more.getVisibility() != View.VISIBLE;
		more.setVisibility(show ? View.VISIBLE : View.GONE);
		iv_emoticons_normal.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
		iv_emoticons_checked.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 选好的视频交给主页（广播 23），主页做好缩略图后调 sendVideo
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_SELECT_VIDEO && resultCode == Activity.RESULT_OK && data != null) {
			Cursor cursor = getActivity().getContentResolver().query(data.getData(),
					new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Column 0 is the file path and column 1 is the duration in milliseconds;
					// integer division gives whole seconds, for example 65400 ms becomes 65.
					getActivity().sendBroadcast(chatIntent(REQUEST_CODE_SELECT_VIDEO).putExtra("path", cursor.getString(0))
							.putExtra("dur", cursor.getInt(1) / 1000));
				}
				cursor.close();
			}
		}
	}

	/**
	 * 发给主页 LongClickBroadCastReceiver 的广播
	 */
	private Intent chatIntent(int resultCode) {
		// setPackage limits delivery to receivers in this app.
		return new Intent(Conf.CHAT_ACTION).putExtra("resultCode", resultCode).setPackage(getActivity().getPackageName());
	}

	/**
	 * 确认框，点确定后主页的 onActivityResult 收到 requestCode 和 position
	 */
	private void alert(String msg, int position, int requestCode) {
		// Started through the activity, so the result goes to the host's onActivityResult and not
		// to this fragment's.
		getActivity().startActivityForResult(new Intent(getActivity(), ChatAlertActivity.class).putExtra("msg", msg)
				.putExtra("position", position), requestCode);
	}

	/**
	 * 长按消息的菜单：复制（文字和图片）、删除、重发（发送失败的）、把发送者加入黑名单（收到的）
	 */
	private void showMessageMenu(final int position) {
		EMMessage message = adapter.getItem(position);
		// codes and items are filled side by side, so the index of the tapped row picks its code.
		// For example, a failed received text message builds copy, delete, resend and blacklist;
		// tapping index 2 picks the resend code for that message type.
		final List<Integer> codes = new ArrayList<Integer>();
		List<String> items = new ArrayList<String>();
		if (message.getType() == EMMessage.Type.TXT || message.getType() == EMMessage.Type.IMAGE) {
			codes.add(RESULT_CODE_COPY);
			items.add(getString(R.string.chat_copy));
		}
		codes.add(RESULT_CODE_DELETE);
		items.add(getString(R.string.chat_delete));
		if (message.status == EMMessage.Status.FAIL) {
			// Chooses the resend result code by the ordinal of the message's type.
			codes.add(RESEND_CODES[message.getType().ordinal()]);
			items.add(getString(R.string.chat_resend));
		}
		if (message.direct == EMMessage.Direct.RECEIVE) {
			codes.add(REQUEST_CODE_ADD_TO_BLACKLIST);
			items.add(getString(R.string.chat_blacklist));
		}
		new AlertDialog.Builder(getActivity()).setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int code = codes.get(which);
				// Only blacklisting asks for confirmation first; every other choice is broadcast
				// to the host at once.
				if (code == REQUEST_CODE_ADD_TO_BLACKLIST) {
					alert(getString(R.string.chat_blacklist_confirm), position, code);
				} else {
					// Stored for every broadcast choice, not only resend; only resendMessage reads
					// it.
					resendPos = position;
					getActivity().sendBroadcast(chatIntent(code).putExtra("position", position));
				}
			}
		}).show();
	}

	private void selectPicFromCamera() {
		cameraFile = new File(PathUtil.getInstance().getImagePath(), System.currentTimeMillis() + ".jpg");
		// Creates the image folder if it is missing, so the camera app has somewhere to write the
		// file.
		cameraFile.getParentFile().mkdirs();
		// The authority must match the FileProvider declared for this package, or getUriForFile
		// throws.
		Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", cameraFile);
		// The write grant lets the camera app write through the content URI.
		getActivity().startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
				.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CODE_CAMERA);
	}

	/**
	 * 取最近一次定位交给主页（广播 4）；没有位置时地址为空，主页会提示
	 */
	private void sendMyLocation() {
		// Without coarse location permission it asks for it and returns, sending nothing on this
		// tap.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_CODE_MAP);
			return;
		}
		LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		// Keeps the first non-null last-known fix among the enabled providers, in the order
		// getProviders returns them; no new fix is requested.
		for (String provider : manager.getProviders(true)) {
			if (location == null) {
				location = manager.getLastKnownLocation(provider);
			}
		}
		Intent intent = chatIntent(REQUEST_CODE_MAP);
		if (location != null) {
			// If geocoding fails or finds nothing, the address stays as raw "latitude,longitude",
			// for example "39.9,116.4".
			String address = location.getLatitude() + "," + location.getLongitude();
			try {
				List<Address> addresses = new Geocoder(getActivity()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					address = addresses.get(0).getAddressLine(0);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			intent.putExtra("latitude", location.getLatitude()).putExtra("longitude", location.getLongitude()).putExtra("address", address);
		}
		getActivity().sendBroadcast(intent);
	}

	private void showGroupDetail() {
		try {
			// Fetches the group from the server and fills the dialog text with the group id, the
			// current member count and the maximum number of users.
			EMGroup group = EMGroupManager.getInstance().getGroupFromServer(new User(getActivity()).getGroupId());
			alert(getString(R.string.chat_group_detail, group.getGroupId(), group.getMembers().size(), group.getMaxUsers()), -1,
					REQUEST_CODE_GROUP_DETAIL);
		} catch (EaseMobException e) {
			Toast.makeText(getActivity(), R.string.chat_group_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 本地文件路径：file:// 直接取，content:// 查它的 _data 列
	 */
	private String getPath(Uri uri) {
		// A file URI already carries the path; any other scheme is looked up in the content
		// resolver.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = getActivity().getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Path stays null when the query returns no rows; existingFile treats that the
				// same as a missing file.
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * uri 指的文件不存在时提示并返回 null
	 */
	private File existingFile(Uri uri) {
		String path = getPath(uri);
		// Both a path that could not be resolved and a path with no file on disk end here with a
		// toast.
		if (path == null || !new File(path).exists()) {
			Toast.makeText(getActivity(), R.string.chat_file_not_found, Toast.LENGTH_SHORT).show();
			return null;
		}
		return new File(path);
	}

	/**
	 * Takes the path as given, without the existence check that sendPicByUri does first.
	 */
	public void sendPicture(String filePath) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		message.addBody(new ImageMessageBody(new File(filePath)));
		sendMessage(message);
	}

	public void sendPicByUri(Uri selectedImage) {
		File file = existingFile(selectedImage);
		if (file != null) {
			sendPicture(file.getAbsolutePath());
		}
	}

	public void sendFile(Uri uri) {
		File file = existingFile(uri);
		if (file != null) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.FILE);
			message.addBody(new FileMessageBody(file));
			sendMessage(message);
		}
	}

	public void sendVideo(String filePath, String thumbPath, int length) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VIDEO);
		message.addBody(new VideoMessageBody(new File(filePath), thumbPath, length));
		sendMessage(message);
	}

	public void sendLocationMsg(double latitude, double longitude, String imagePath, String locationAddress) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.LOCATION);
		message.addBody(new LocationMessageBody(locationAddress, latitude, longitude));
		sendMessage(message);
	}

	/**
	 * 重发长按菜单选中的那条消息
	 */
	public void resendMessage() {
		// Resends the same message object, taken from the current list at resendPos.
		EMChatManager.getInstance().sendMessage(adapter.getItem(resendPos), sendCallBack);
		adapter.refresh();
	}

	public void addUserToBlacklist(String username) {
		try {
			EMChatManager.getInstance().addUserToBlackList(username);
			Toast.makeText(getActivity(), R.string.chat_blacklist_done, Toast.LENGTH_SHORT).show();
		} catch (EaseMobException e) {
			Toast.makeText(getActivity(), R.string.chat_blacklist_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 点击输入框时滚到最新消息
	 */
	public void editClick(View view) {
		listView.setSelection(adapter.getCount() - 1);
	}

	/**
	 * 退出登录，回到登录页（聊天页还没打开过时没有视图，只清登录）
	 */
	public void logout() {
		EMChatManager.getInstance().logout();
		// Uses the application instance rather than getActivity, because logout can run from the
		// conflict broadcast while this page has no view.
		new User(FensaNiaApp.getInstance()).setIsLogin(false).setGroupId(null).setUserId(null).setAvatar(null).setUserName(null);
		conversation = null;
		// A null adapter means onCreateView never ran, so the layout fields are null too and only
		// the stored login is cleared.
		if (adapter != null) {
			adapter.refresh();
			chatLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
		}
	}

	private void sendText(String content) {
		if (TextUtils.isEmpty(content)) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		mEditTextContent.setText("");
		sendMessage(message);
	}

	/**
	 * 发到群里（带上昵称和头像）并列出
	 */
	private void sendMessage(EMMessage message) {
		User user = new User(getActivity());
		// Addressed to the group; getView reads the nickName and headUrl attributes back to draw
		// the sender's row.
		message.setReceipt(user.getGroupId());
		message.setAttribute("nickName", user.getUsername());
		message.setAttribute("headUrl", user.getAvatar());
		EMChatManager.getInstance().sendMessage(message, sendCallBack);
		adapter.refresh();
		listView.setSelection(adapter.getCount() - 1);
	}

	/**
	 * Shared by sendMessage and resendMessage; only failures are shown to the user, with a toast.
	 */
	private EMCallBack sendCallBack = new EMCallBack() {
		@Override
		public void onSuccess() {
		}

		@Override
		public void onError(int code, String error) {
			Toast.makeText(getActivity(), R.string.chat_send_failed, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onProgress(int progress, String status) {
		}
	};

	private void showChat() {
		// The conversation is keyed by the group id saved when the user logged in.
		conversation = EMChatManager.getInstance().getConversation(new User(getActivity()).getGroupId());
		conversation.resetUnreadMsgCount();
		loginLayout.setVisibility(View.GONE);
		chatLayout.setVisibility(View.VISIBLE);
		adapter.refresh();
		listView.setSelection(adapter.getCount() - 1);
	}

	/**
	 * A new task and listener are built on each call; the listener shows the progress view while
	 * logging in and opens the chat on success.
	 */
	private QQLoginAsyncTask loginTask() {
		return new QQLoginAsyncTask(getActivity()).setOnLoginStateListener(new QQLoginAsyncTask.OnLoginStateListener() {
			@Override
			public void onStartLogin() {
				loginProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccessLogin() {
				loginProgress.setVisibility(View.GONE);
				showChat();
			}

			@Override
			public void onErrorLogin() {
				loginProgress.setVisibility(View.GONE);
				Toast.makeText(getActivity(), R.string.chat_login_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 账号在其他设备登录（FensaNiaApp 发出 com.chat.conflict）：退出登录并提示
	 */
	private BroadcastReceiver conflictReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			logout();
			Toast.makeText(context, R.string.chat_conflict, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * 消息在列表里显示的文字
	 */
	private String describe(EMMessage message) {
		// The default branch covers LOCATION and any other type, and casts the body to
		// LocationMessageBody.
		switch (message.getType()) {
		case TXT:
			return ((TextMessageBody) message.getBody()).getMessage();
		case IMAGE:
			return getString(R.string.chat_picture);
		case FILE:
			return getString(R.string.chat_file, ((FileMessageBody) message.getBody()).getFileName());
		case VIDEO:
			return getString(R.string.chat_video, ((VideoMessageBody) message.getBody()).getLength());
		default:
			return getString(R.string.chat_location, ((LocationMessageBody) message.getBody()).getAddress());
		}
	}

	public class MessageAdapter extends BaseAdapter {
		private List<EMMessage> messages = new ArrayList<EMMessage>();

		public void refresh() {
			// Replaces the list with the conversation's current messages rather than appending to
			// it; with no conversation the list is empty.
			messages = conversation == null ? new ArrayList<EMMessage>() : conversation.getAllMessages();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two types keep recycling apart, so a sent-message row is never reused for a received
			// message; 1 means sent and 0 means received.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).direct == EMMessage.Direct.SEND ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			boolean send = message.direct == EMMessage.Direct.SEND;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						send ? R.layout.row_sent_message : R.layout.row_received_message, parent, false);
			}
			// 气泡成对：{收到的, 发出的}；没选时用第0对
			Surface paopao = FensaNiaApp.getInstance().getPaopaoSur();
			// The chosen Surface's content id picks a pair; for example, id 2 with a sent message
			// uses PAOPAO[2][1].
			int[] bubble = AppConstant.SurfaceResource.PAOPAO[paopao == null ? 0 : paopao.getContentId()];
			TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			content.setBackgroundResource(bubble[send ? 1 : 0]);
			content.setText(describe(message));
			// 图片和视频缩略图显示在文字下面
			String picture = message.getType() == EMMessage.Type.IMAGE ? ((ImageMessageBody) message.getBody()).getLocalUrl()
					: message.getType() == EMMessage.Type.VIDEO ? ((VideoMessageBody) message.getBody()).getThumbnailPath() : null;
			ImageView pictureView = (ImageView) convertView.findViewById(R.id.iv_picture);
			pictureView.setVisibility(picture == null ? View.GONE : View.VISIBLE);
			if (picture != null && ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().displayImage(Uri.fromFile(new File(picture)).toString(), pictureView);
			}
			// Marks messages whose send failed; those are also the ones the long-press menu offers
			// to resend.
			convertView.findViewById(R.id.msg_status).setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
			((TextView) convertView.findViewById(R.id.tv_nick)).setText(message.getStringAttribute("nickName", message.getFrom()));
			Surface headSur = FensaNiaApp.getInstance().getHeadSur();
			ImageView cap = (ImageView) convertView.findViewById(R.id.iv_cap);
			// The cap comes from the local user's own choice and is shown on every row, both sent
			// and received.
			cap.setVisibility(headSur == null ? View.GONE : View.VISIBLE);
			if (headSur != null) {
				cap.setImageResource(AppConstant.SurfaceResource.CAPS[headSur.getContentId()]);
			}
			ImageView head = (ImageView) convertView.findViewById(R.id.iv_userhead);
			// Resets to the default avatar before any load starts, so a recycled row never keeps
			// the previous sender's face.
			head.setImageResource(R.drawable.default_avatar);
			String headUrl = message.getStringAttribute("headUrl", "");
			if (!TextUtils.isEmpty(headUrl) && ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().displayImage(headUrl, head);
			}
			return convertView;
		}
	}
}
