/*
 * Startup gate. If the "local" preference is set, LoadActivity starts at once; otherwise
 * AsynGetNetIpTask looks up the device's public IP location. An empty location, or one containing
 * NotShowLocal, leads to TestGameActivity and ends this screen; any other location sets "local" so
 * later launches skip the lookup, then starts LoadActivity. LoadActivity's result decides whether
 * ChatMainActivity opens with the loaded lists, opens offline, or the app shows a failure toast
 * and closes.
 */
package com.FensaNia.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlevan.animetaste.LoadActivity;
import com.ixlevan.modal.Advertise;
import com.ixlevan.modal.Animation;
import com.ixlevan.modal.Category;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class SplashActivity extends Activity {
    ImageView imageView;
    TextView textView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	//已标记为可显示的地区则直接加载，否则先查询IP所在地区
	if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("local", false)){
		startActivityForResult(new Intent(this, LoadActivity.class), 0);
	}else{
		new AsynGetNetIpTask(this).execute();
	}
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	System.out.println("SplashActivity--onResume");
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Only resultCode is checked; requestCode is not read, and any code other than OK or CANCELED
	// leaves this screen open.
	switch (resultCode) {
	case RESULT_OK:
	    if (data.hasExtra("Success")) {
		init(data);
	    } else if(data.hasExtra("NoNetWork")){
		initNoNetWork(data);
	    }else {
		Toast.makeText(this, R.string.init_failed, Toast.LENGTH_SHORT).show();
		finish();
	    }
	    break;
	case RESULT_CANCELED:
	    finish();
	    break;
	default:
	    break;
	}
    }

    private void initNoNetWork(Intent data) {
	Intent intent = new Intent(this, ChatMainActivity.class);
	intent.putExtra("NoNetWork", true);
	startActivity(intent);
	finish();
    }

    /**
     * Copies the four parcelable lists from LoadActivity's result under the same keys and adds the
     * Success flag.
     */
    private void init(Intent data) {
	Intent intent = new Intent(this, ChatMainActivity.class);
	ArrayList<Animation> Animations = data
		.getParcelableArrayListExtra("Animations");
	ArrayList<Animation> Recommends = data
		.getParcelableArrayListExtra("Recommends");
	ArrayList<Advertise> Advertises = data
		.getParcelableArrayListExtra("Advertises");
	ArrayList<Category> Categories = data
		.getParcelableArrayListExtra("Categories");
	intent.putParcelableArrayListExtra("Animations", Animations);
	intent.putParcelableArrayListExtra("Categories", Categories);
	intent.putParcelableArrayListExtra("Advertises", Advertises);
	intent.putParcelableArrayListExtra("Recommends", Recommends);
	intent.putExtra("Success", true);
	startActivity(intent);
	System.out.println("SplashActivity--init");
	finish();
    }

	/***************************************************************************
	Function: 通过淘宝IP地址库查询IP地址，官方数据库
	*****************************************************************************/
	public static String getIpLocation(Context context) {  
	    String location = "";   
	    try {   
	        String address = "http://ip.taobao.com/service/getIpInfo2.php?ip=myip";   
	        URL url;   
	        url = new URL(address);   
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();  
	        connection.setUseCaches(false);  
	        if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
	            InputStream in = connection.getInputStream();   
	            BufferedReader reader = new BufferedReader(new InputStreamReader(in));   
	            StringBuilder builder = new StringBuilder();   
	            String line;   
	            while ((line = reader.readLine()) != null) {   
	                // A newline is added after each line; JSON parsing ignores it.
	                builder.append(line + "\n");  
	            }   
	            reader.close();
	            connection.disconnect();
	            String retJSON = builder.toString();   
	            JSONObject jsonObject = new JSONObject(retJSON);    
	            if (jsonObject.getString("code").equals("0")) {    
	                JSONObject data = jsonObject.getJSONObject("data");   
	                location = data.getString("country") + data.getString("area") + "区"
	                		+ data.getString("region") + data.getString("city") 
	                		+ data.getString("isp");   
	            }else 
	            	return "";
	        }
	    } catch (Exception e) {
	    }   
	    return location;   
	}  
	
	public static class AsynGetNetIpTask extends AsyncTask<String, Void, String> {
		
		/**
		 * A plain substring test, so any location text containing this value is handled like a
		 * failed lookup.
		 */
		private static final String NotShowLocal = "东莞";//该地区不显示
		Context context;
		
		public AsynGetNetIpTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected String doInBackground(String... params) {
			// The context must be an Activity, because onPostExecute casts it to finish or start a
			// screen for a result; onCreate passes the splash screen itself.
			return getIpLocation(context);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// An empty result is passed on as "result", along with any location that contained
			// NotShowLocal.
			if(TextUtils.isEmpty(result) || result.contains(NotShowLocal)){
				context.startActivity(new Intent(context, TestGameActivity.class).putExtra("result", result));
				((Activity)context).finish();
			}else{
				// commit() writes the flag at once, so the next launch goes straight to
				// LoadActivity.
				PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("local", true).commit();
				((Activity)context).startActivityForResult(new Intent(context, LoadActivity.class), 0);
			}
			super.onPostExecute(result);
		}
	}
}
