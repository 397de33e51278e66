/*
 * Fetches one billboard page in the background and hands it to a UI handler. The constructor fixes
 * the billboard type, page size and offset, so execute() takes no arguments. When the call
 * finishes, onPostExecute posts the result as a message with what set to MP3LIST.
 */
package com.FensaNia.game.music;

import android.os.AsyncTask;
import android.os.Handler;

import com.playVideo.media.bean.BillListBean;
import com.playVideo.media.util.MusicApi;

public class AsynGetMp3ListTask  extends AsyncTask<String, Void, BillListBean>{
	

	public final static int MP3LIST = 1;
	Handler handler;
	String type;
	String size;
	String offset;
	
	
	public  AsynGetMp3ListTask(String type, String size, String offset, Handler handler){
		this.type = type;
		this.size = size;
		this.offset = offset;
		this.handler = handler;
	}
	
	@Override
	protected BillListBean doInBackground(String... params) {
		return  MusicApi.getBillList(type, size, offset);
	}

	@Override
	protected void onPostExecute(BillListBean result) {
		// The result goes out even when it is null, so the handler must treat a null obj as a
		// failed load.
		handler.sendMessage(handler.obtainMessage(MP3LIST, result));
		super.onPostExecute(result);
	}

}
