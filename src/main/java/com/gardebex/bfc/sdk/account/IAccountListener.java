/*
 * Callback receiving account event details as a string map, identified by id.
 */
package com.gardebex.bfc.sdk.account;

import java.util.Map;

public interface IAccountListener {

    void onAccountEvent(Map<String, String> info);

    String getAccountListenerId();

}
