// Stand-in for Bmob's BmobObject: a row of the local store (see Bmob), saved and updated by its object id.
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.listener.UpdateListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.UUID;

public class BmobObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String objectId;

	public String getObjectId() {
		return objectId;
	}

	/** Appends this object to its table under a new object id. */
	public void save(Context context) {
		synchronized (Bmob.LOCK) {
			File file = Bmob.table(context, getClass());
			try {
				JsonArray rows = Bmob.read(file);
				if (rows == null) {
					rows = new JsonArray();
				}
				objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
				rows.add(Bmob.GSON.toJsonTree(this));
				Bmob.write(file, rows);
			} catch (IOException e) {
				objectId = null;
				System.out.println("BmobObject.save failed: " + e);
			}
		}
	}

	/** Writes this object over its saved row; the listener hears on the main thread. */
	public void update(Context context, final UpdateListener listener) {
		String error = null;
		synchronized (Bmob.LOCK) {
			File file = Bmob.table(context, getClass());
			try {
				JsonArray rows = Bmob.read(file);
				int index = -1;
				for (int i = 0; rows != null && objectId != null && i < rows.size(); i++) {
					JsonElement id = rows.get(i).getAsJsonObject().get("objectId");
					if (id != null && objectId.equals(id.getAsString())) {
						index = i;
					}
				}
				if (index < 0) {
					error = "object not found for id " + objectId;
				} else {
					JsonObject row = Bmob.GSON.toJsonTree(this).getAsJsonObject();
					rows.set(index, row);
					Bmob.write(file, rows);
				}
			} catch (IOException e) {
				error = e.toString();
			}
		}
		final String message = error;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				if (message == null) {
					listener.onSuccess();
				} else {
					listener.onFailure(101, message);
				}
			}
		});
	}
}
