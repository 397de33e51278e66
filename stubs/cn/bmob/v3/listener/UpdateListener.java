// Stand-in for Bmob's UpdateListener: hears a BmobObject.update's outcome on the main thread.
package cn.bmob.v3.listener;

public abstract class UpdateListener {
	public abstract void onSuccess();

	public abstract void onFailure(int code, String message);
}
