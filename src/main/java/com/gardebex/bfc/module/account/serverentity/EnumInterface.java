/*
 * Lets the code enums expose an int code and a short name in a uniform way.
 */
package com.gardebex.bfc.module.account.serverentity;

public interface EnumInterface {

	public int getCode();

	public String getName();

}
