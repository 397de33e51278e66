// Stand-in for Bmob's BmobQuery: where-filters and a limit over a table of the local store (see Bmob); answers on the main thread.
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.listener.FindListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public class BmobQuery<T> {
	private final List<Object[]> wheres = new ArrayList<Object[]>();
	private int limit;

	public BmobQuery<T> addWhereEqualTo(String key, Object value) {
		wheres.add(new Object[] { key, value, true });
		return this;
	}

	public BmobQuery<T> addWhereNotEqualTo(String key, Object value) {
		wheres.add(new Object[] { key, value, false });
		return this;
	}

	public BmobQuery<T> setLimit(int limit) {
		this.limit = limit;
		return this;
	}

	/** The table is the class that the listener's type argument names. */
	@SuppressWarnings("unchecked")
	public void findObjects(Context context, final FindListener<T> listener) {
		Class<T> type = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];
		final List<T> found = new ArrayList<T>();
		String error = null;
		// The table file is read on the calling thread, which waits for the lock and the read
		// before the answer is posted; Bmob's own findObjects asks its server and does not block
		// the caller.
		synchronized (Bmob.LOCK) {
			File file = Bmob.table(context, type);
			try {
				JsonArray rows = Bmob.read(file);
				if (rows == null) {
					error = "object not found for " + type.getSimpleName();
				}
				for (int i = 0; rows != null && i < rows.size() && (limit <= 0 || found.size() < limit); i++) {
					if (matches(rows.get(i))) {
						found.add(Bmob.GSON.fromJson(rows.get(i), type));
					}
				}
			} catch (IOException e) {
				error = e.toString();
			}
		}
		final String message = error;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (message == null) {
					listener.onSuccess(found);
				} else {
					listener.onError(101, message);
				}
			}
		});
	}

	private boolean matches(JsonElement row) {
		for (Object[] where : wheres) {
			JsonElement field = row.getAsJsonObject().get((String) where[0]);
			JsonElement value = Bmob.GSON.toJsonTree(where[1]);
			boolean equal = (field == null ? JsonNull.INSTANCE : field).equals(value);
			if (equal != (Boolean) where[2]) {
				return false;
			}
		}
		return true;
	}
}
