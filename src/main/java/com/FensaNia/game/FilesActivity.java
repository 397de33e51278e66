/*
 * Browses the external storage tree one folder at a time, starting at its root. Each listing is
 * built by an AsyncGetData task off the UI thread and handed back to uiHandler as a message with
 * what 0, which fills the shared adapter. Tapping a folder descends into it and remembers the
 * scroll row, and the back button climbs to the parent and restores that row. Tapping a file
 * larger than 100 bytes hands it to an app-level handler and closes the screen; the SelectHeadPic
 * intent extra chooses which handler and what form the file takes.
 */
package com.FensaNia.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.FensaNia.news.adapter.FileListAdapter;
import com.FensaNia.news.domain.FileItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/***************************************************************************
Function:文件浏览器
*****************************************************************************/
@SuppressLint("SdCardPath") public class FilesActivity extends Activity {

	private Context context;
	private List<FileItem> list;
	private FileListAdapter adapter;
	private AsyncGetData asyncGetData;
	private ListView listView;
	private ProgressBar progressBar;
	private Button backBtn;
	/**
	 * Set in initData to the external storage path; both the back button's visibility and its
	 * climb stop at this folder.
	 */
	public static String RootPath;
	private String currPath;
	/**
	 * isBack is true only while showing a listing reached by the back button, so only that listing
	 * restores the saved scroll row.
	 */
	private boolean isBack,isSelectHeadPic;
	/**
	 * old_temp_position follows the first visible row on every scroll and is copied to
	 * old_position when a folder is opened. Only one level is kept: scrolled to row 12 at the
	 * root, opening a folder saves 12 and back returns to row 12, but opening a second folder
	 * first overwrites it.
	 */
	private int old_position,old_temp_position;
	
	@SuppressLint("HandlerLeak") 
	Handler uiHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if(currPath.equals(RootPath))
					backBtn.setVisibility(View.GONE);
				// The first result swaps the loading spinner for the list; later results find the
				// list already visible.
				if(listView.getVisibility() != View.VISIBLE) {
					progressBar.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				list = (List<FileItem>) msg.obj;
				// A null list comes from a path that is not a folder or cannot be listed; the
				// previous listing then stays on screen.
				if (null != list) {
					adapter.setDataList(list);
					adapter.notifyDataSetChanged();
					if(isBack) 
						listView.setSelection(old_position);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_files);
		findView();
		// findView must run first because initData attaches the adapter to listView, and initData
		// must run before the first task because it sets currPath.
		initData();
		initView();
		asyncGetData = new AsyncGetData(currPath, 0);
		asyncGetData.execute(currPath);
	}

	private void findView() {
		listView = (ListView) findViewById(R.id.listview);
		progressBar = (ProgressBar) findViewById(R.id.probar);
		backBtn = (Button) findViewById(R.id.back);
	}

	private void initView() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FileItem item = ((FileListAdapter) parent.getAdapter())
						.getDataList().get(position);
				if (!item.isFile()) {
					backBtn.setVisibility(View.VISIBLE);
					isBack = false;
					currPath = item.getPath();
					old_position = old_temp_position;
					doTask(currPath);
				} else {				
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)
							&& Environment.getExternalStorageDirectory()
									.canWrite()) {
						File file = new File(item.getPath());
						// Files of 100 bytes or fewer, as measured by getFileSize, are refused
						// with a toast, as are missing files.
						if (file.exists() && getFileSize(file) > 100) {
						
							// In head-picture mode the plain path string goes to the select-head
							// handler; otherwise a file Uri goes to the main handler. Both use
							// what 24 and a 600 ms delay, and this screen finishes right away.
							Handler handler = isSelectHeadPic ? ((FensaNiaApp)getApplication()).getSelectHeadHandler()
									: ((FensaNiaApp)getApplication()).getMainHandler();
							Message msg = handler.obtainMessage();
							msg.what = 24;
							msg.obj = isSelectHeadPic ? item.getPath() : Uri.fromFile(new File(item.getPath()));
							handler.sendMessageDelayed(msg,600);
							finish();
						} else {
							Toast.makeText(context, R.string.file_has_destory,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, R.string.sd_out_app_cannot_use,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				old_temp_position = firstVisibleItem;
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At the root the button does nothing, so getParent never climbs above RootPath.
				if(!currPath.equals(RootPath)) {
					isBack = true;
					currPath = new File(currPath).getParent();
					doTask(currPath);
				}
			}
		});
	}

	private void initData() {
		isSelectHeadPic = getIntent().getBooleanExtra("SelectHeadPic", false);
		context = this;
		currPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		RootPath = currPath;
		list = new ArrayList<FileItem>();
		adapter = new FileListAdapter(context, list);
		listView.setAdapter(adapter);
	}

	/**
	 * Returns null, not an empty list, when the path is not a folder or listFiles gives null.
	 * Anything that is not a directory is marked as a file, and entries keep the order listFiles
	 * returns.
	 */
	private synchronized List<FileItem> getFileList(String path) {
		List<FileItem> list = null;
		File file = new File(path);
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (null != files) {
				list = new ArrayList<FileItem>();
				for (int i = 0; i < files.length; i++) {
					FileItem fileItem = new FileItem();
					fileItem.setFile(files[i].isDirectory() ? false : true);
					fileItem.setName(files[i].getName());
					fileItem.setPath(files[i].getAbsolutePath());
					list.add(fileItem);
				}
			}
		}
		return list;
	}

	private void doTask(String path) {
		// Cancelling the running task keeps its onPostExecute from running, so an older listing
		// cannot replace the newer one after a quick tap or back.
		if (null != asyncGetData) {
			asyncGetData.cancelTask();
		}
		asyncGetData = new AsyncGetData(path, 0);
		asyncGetData.execute(path);
	}

	class AsyncGetData extends AsyncTask<String, String, List<FileItem>> {
		String path;
		int what;

		/**
		 * what becomes the message code in onPostExecute; every caller passes 0, the only case
		 * uiHandler acts on.
		 */
		public AsyncGetData(String path, int what) {
			this.path = path;
			this.what = what;
		}

		@Override
		protected List<FileItem> doInBackground(String... params) {
			List<FileItem> list = new ArrayList<FileItem>();
			// The path comes from the constructor; the execute argument is not read.
			if (null != path) {
				list = getFileList(path);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<FileItem> list) {
			Message msg = uiHandler.obtainMessage();
			msg.what = what;
			msg.obj = list;
			uiHandler.sendMessage(msg);
			super.onPostExecute(list);
		}

		public void cancelTask() {
			super.cancel(true);
		}
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * Returns the stream's available() count, or 0 for a folder, a missing path or an IOException.
	 */
	public static int getFileSize(File file) {
		FileInputStream fis = null;
		int size = 0;
		if (file.isDirectory()) {

		} else {
			if (file.isFile()) {
				try {
					fis = new FileInputStream(file);
					size = fis.available();
					fis.close();
				} catch (IOException e) {
					size = 0;
					e.printStackTrace();
				}
			}
		}
		return size;
	}
}
