// Stand-in for the Bmob cloud store: a local store, one JSON file a table in the folder that the system property "bmob.dir" names (default: the app's files/bmob).
package cn.bmob.v3;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class Bmob {
	static final Gson GSON = new Gson();
	static final Object LOCK = new Object();

	public static void initialize(Context context, String appKey) {
		dir(context).mkdirs();
	}

	static File dir(Context context) {
		String dir = System.getProperty("bmob.dir");
		return dir != null ? new File(dir) : new File(context.getApplicationContext().getFilesDir(), "bmob");
	}

	static File table(Context context, Class<?> type) {
		return new File(dir(context), type.getSimpleName() + ".json");
	}

	/** The table's rows; null when the table doesn't exist. */
	static JsonArray read(File file) throws IOException {
		if (!file.exists()) {
			return null;
		}
		Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
		try {
			return JsonParser.parseReader(reader).getAsJsonArray();
		} catch (RuntimeException e) {
			throw new IOException("bad table " + file, e);
		} finally {
			reader.close();
		}
	}

	static void write(File file, JsonArray rows) throws IOException {
		file.getParentFile().mkdirs();
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			GSON.toJson(rows, writer);
		} finally {
			writer.close();
		}
	}
}
