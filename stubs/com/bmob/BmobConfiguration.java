// Stand-in for BmobPro's configuration: holds the name of the external cache folder.
package com.bmob;

import android.content.Context;

public class BmobConfiguration {
	final String cacheDir;

	BmobConfiguration(String cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static class Builder {
		private String cacheDir;

		public Builder(Context context) {
		}

		public Builder customExternalCacheDir(String cacheDir) {
			this.cacheDir = cacheDir;
			return this;
		}

		public BmobConfiguration build() {
			return new BmobConfiguration(cacheDir);
		}
	}
}
