/*
 * An empty class that declares no fields or methods.
 */
package com.gardebex.bfc.module.account.serverentity;

public class SystemCode {

}
