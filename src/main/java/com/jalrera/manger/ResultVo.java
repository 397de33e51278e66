/*
 * Gson fills data by reflection, since the class has no setter for it.
 */
package com.jalrera.manger;

// 服务器返回的结果，data为结果数据
public class ResultVo<T> {
	private T data;

	public T getData() {
		return data;
	}
}
