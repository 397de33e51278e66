// Stand-in for Bmob's FindListener: hears a BmobQuery's rows (or its error) on the main thread.
package cn.bmob.v3.listener;

import java.util.List;

public abstract class FindListener<T> {
	public abstract void onSuccess(List<T> list);

	public abstract void onError(int code, String message);
}
