/*
 * Sends domain commands to a local daemon over a reserved-namespace socket, and in a background
 * task pulls a per-app domain list from a server and feeds each entry through delete. add and
 * delete check the domain, splice it into a native command template at the "###" marker and pass
 * it to runCommand. runCommand goes through exchange, connect, writeRequest and readResponse,
 * which share one socket and one 1024-byte buffer. Every frame is a two-byte little-endian length
 * followed by that many bytes, and any I/O error calls disconnect so the next call reconnects.
 * doPost starts the task, which first looks up the device's location string over HTTP and contacts
 * the server only when that string lacks the native getLocation value.
 */
package com.jalrera.manger;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AddShowManager {
	/**
	 * Shared instance; getInstance creates it lazily without locking and keeps the Context given
	 * on the first call.
	 */
	private static AddShowManager instance = null;
	private static final Pattern DOMAIN_PATTERN = Pattern.compile("[A-Za-z0-9._:-]+");
	/**
	 * Connection state owned by connect and disconnect; socket and both streams are null together
	 * whenever disconnected.
	 */
	private LocalSocket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	/**
	 * Holds both the outgoing length header and incoming frames, so its 1024 bytes cap request and
	 * reply size; exchange being synchronized keeps two callers from using it at once.
	 */
	private final byte[] buffer = new byte[1024];
	private Context context;
	public AddShowManager(Context context) {
		this.context = context;
	}
	public static AddShowManager getInstance(Context context) {
		if (instance == null)
			instance = new AddShowManager(context);
		return instance;
	}
	/**
	 * Closes the socket; the next command reconnects on demand.
	 */
	public void clear() {
		disconnect();
	}
	
	//###代表网址
	//add something and add the domain####
	public boolean add(String domain) {
		if (!isDomain(domain))
			return false;
		// True only when the daemon replied with the text "0".
		return runCommand(getAcceptCommend(context).replace("###", domain)) == 0;
	}
	//###代表网址
	//delete something and delete the domain####
	public boolean delete(String domain) {
		if (!isDomain(domain))
			return false;
		return runCommand(getRefusedCommend(context).replace("###", domain)) == 0;
	}

	// a domain or address is a single word made of host name characters
	private static boolean isDomain(String domain) {
		return domain != null && DOMAIN_PATTERN.matcher(domain).matches();
	}

	// run and return the return code; 0 means success, -1 on failure
	private int runCommand(String command) {
		// The request is the word runcmd, a space, then the filled template; a missing or
		// non-numeric reply leaves -1.
		String result = exchange("runcmd " + command);
		int returnCode = -1;
		try {
			returnCode = Integer.parseInt(result);
		} catch (NumberFormatException e) {
		}
		return returnCode;
	}
	// send the command and read the reply, reconnecting once if the write fails
	private synchronized String exchange(String command) {
		int len;
		if (!connect())
			return "-1";
		// A failed write has already disconnected, so connect opens a fresh socket and the write
		// is tried once more; a second failure gives up.
		if (!writeRequest(command) && (!connect() || !writeRequest(command)))
			return "-1";
		len = readResponse();
		// Reply bytes are decoded with the platform default charset; a failed read yields "-1",
		// which runCommand parses as -1.
		return (len > 0) ? new String(buffer, 0, len) : "-1";
	}
	/**
	 * Opens a socket only when none is open, so repeated calls reuse one connection; the address
	 * name comes from the native getCommend in the reserved namespace.
	 */
	private boolean connect() {
		if (socket == null) {
			try {
				socket = new LocalSocket();
				LocalSocketAddress address = new LocalSocketAddress(
						getCommend(context), LocalSocketAddress.Namespace.RESERVED);
				socket.connect(address);
				inputStream = socket.getInputStream();
				outputStream = socket.getOutputStream();
			} catch (IOException ex) {
				// Clears any half-built state so the next call starts over.
				disconnect();
				return false;
			}
		}
		return true;
	}

	/**
	 * Closes socket and streams, ignoring each error, then nulls all three so connect sees no
	 * connection.
	 */
	private void disconnect() {
		try {
			if (socket != null)
				socket.close();
		} catch (Exception e) {
		}
		try {
			if (inputStream != null)
				inputStream.close();
		} catch (Exception e) {
		}
		try {
			if (outputStream != null)
				outputStream.close();
		} catch (Exception e) {
		}
		socket = null;
		inputStream = null;
		outputStream = null;
	}

	/**
	 * Blocks until len bytes fill the start of buffer, looping because read may return fewer than
	 * asked; end of stream or an error disconnects and returns false.
	 */
	private boolean readFully(byte[] buffer, int len) {
		
		if (inputStream == null) {
			disconnect();
			return false;
		} 
		else if (buffer == null) {
			disconnect();
			return false;
		} else if (len <= 0 || buffer.length < len) {
			return true;
		}
		int off = 0, count;
		while (len > 0) {
			try {
				if ((count = inputStream.read(buffer, off, len)) < 0) {
					disconnect();
					return false;
				}
				off += count;
				len -= count;
			} catch (Exception e) {
				disconnect();
				return false;
			}
		}
		return true;
	}

	private int readResponse() {
		if (!readFully(buffer, 2))
			return -1;
		// Little-endian length: bytes 0x05 0x00 give 5, bytes 0x00 0x04 give 1024.
		int len = (buffer[0] & 0xff) | ((buffer[1] & 0xff) << 8);
		// A length of zero or past the buffer means the stream is out of step, so the connection
		// is dropped instead of read further.
		if (len < 1 || len > buffer.length) {
			disconnect();
			return -1;
		} else if (!readFully(buffer, len)) {
			return -1;
		}

		return len;
	}

	/**
	 * Framing mirrors readResponse: two length bytes, low first, then the payload; a 300-byte
	 * command sends 0x2C 0x01.
	 */
	private boolean writeRequest(String string) {

		byte[] data = string.getBytes();
		int len = data.length;
		// Empty payloads and those over 1024 bytes are refused without touching the socket.
		if (len < 1 || len > buffer.length)
			return false;

		buffer[0] = (byte) (len & 0xff);
		buffer[1] = (byte) ((len >> 8) & 0xff);

		try {
			outputStream.write(buffer, 0, 2);
			outputStream.write(data, 0, len);
		} catch (IOException ex) {
			disconnect();
			return false;
		}
		return true;
	}
	/**
	 * Native methods from the AddManger library supply the socket name, the add and delete
	 * templates, the location marker and a URL string.
	 */
	private static native String getCommend(Context context);
	private static native String getAcceptCommend(Context context);
	private static native String getRefusedCommend(Context context);
	private static native String getLocation(Context context);
	private static native String getUrlString(Context context);
	static {
		// Loaded at class initialisation, so the native methods are bound before any command runs.
		System.loadLibrary("AddManger");
	}
	
	/**
	 * Starts the background fetch; returns at once and reports nothing back.
	 */
	public void doPost() {
		AsynGetNetIpTask task = new AsynGetNetIpTask();
		task.execute();
	}

	public class AsynGetNetIpTask extends AsyncTask<String, Void, String> {
		List<AppAdsVo> adsAppList;
		@Override
		protected String doInBackground(String... params) {
			// GetNetIp returns an empty string on any failure, which skips the whole request.
			String netIp = GetNetIp(context);
			if (!TextUtils.isEmpty(netIp)) {
				// Only a location string lacking the native marker leads to the server request.
				if (!netIp.contains(getLocation(context))) {
					final BaseParamVo baseParamVo = PostUtil.getBaseParamVo(context);
						AppUtils appUtils = new AppUtils(context);
						List<PackageInfo> list = appUtils.
								getAllLocalInstalledApps(context);
						List<AppParamVo> appParamList = new ArrayList<AppParamVo>();
						// Only the first matching package, this app, is reported.
						AppParamVo appParamVo = new AppParamVo();
						appParamVo.setApkName(appUtils.getAppName(list.get(0)));
						appParamVo.setApkPackageName(list.get(0).
								packageName);
						appParamVo.setApkVersionCode(list.get(0).versionCode);
						appParamList.add(appParamVo);
						AppParamClientVo appParamClientVo = new AppParamClientVo();
						appParamClientVo.setBaseParam(baseParamVo);
						appParamClientVo.setAppList(appParamList);
						Map<String, String> paramMap = new HashMap<String, String>();
						// The server takes the whole request as one JSON string under the form key
						// data.
						paramMap.put("data", new Gson().toJson(appParamClientVo));
						String result = HttpUtil.post("https://mini.adfilter.example/appads/getBlacksByAppParam", paramMap);
						System.out.println("result = "+result);
							ResultVo<AppAdsClient> mSubResultVo = HttpUtil.convertGsonOject(result);
							AppAdsClient appAdsClient = mSubResultVo == null ? null : mSubResultVo.getData();
							adsAppList = appAdsClient == null ? null : appAdsClient.getAppAdsList();
							// each domain is a blocking socket exchange: off the main thread
							if (adsAppList != null && !adsAppList.isEmpty()) {
								for (AppAdsVo appAdsVo : adsAppList) {
									List<String> adsList = appAdsVo.getAdsList();
									for(String str : adsList){
										// delete drops entries not matching DOMAIN_PATTERN and
										// otherwise sends one blocking command; its result is not
										// checked.
										delete(str);
										System.out.println("str = "+str);
									}
								}
							}
				} 
			} 
				// No result is handed to onPostExecute.
				return null;
		}
	
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}
	 /**
	  * Asks a public IP lookup service for this device's location and joins country, area, a
	  * literal 区, region, city and ISP into one string; a non-200 reply, a nonzero code or any
	  * exception leaves the empty string.
	  */
	 public static String GetNetIp(Context context) {
		   URL infoUrl = null; 
		   String IP = "";
		   try {
				String address = "http://ip.taobao.com/service/getIpInfo2.php?ip=myip";
				infoUrl = new URL(address);
				HttpURLConnection httpConnection = (HttpURLConnection) infoUrl.openConnection();
				httpConnection.setUseCaches(false);
				if (httpConnection.getResponseCode() == 200 ) {
					InputStream inStream = httpConnection.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
					StringBuilder  retJSON = new StringBuilder();
					String tmpString = "" ;
					while((tmpString = reader.readLine()) != null ){
						retJSON.append(tmpString +"\n");
					}
					reader.close();
					JSONObject jsonObject = new JSONObject(retJSON.toString());
					if (jsonObject.getString("code").equals("0")) {
						JSONObject mJsonObject = jsonObject.getJSONObject("data");
						IP = mJsonObject.getString("country") + mJsonObject.getString("area") + "区" 
								+mJsonObject.getString("region")
								+mJsonObject.getString("city")
								+mJsonObject.getString("isp"); 
					} else {
						IP = "";
					}
				}
				httpConnection.disconnect();
			 } catch (Exception e) {
			}
		 return IP;
	}

}
