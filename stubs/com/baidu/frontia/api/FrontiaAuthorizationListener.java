// Stand-in for Frontia's sign-in listeners.
package com.baidu.frontia.api;

import com.baidu.frontia.FrontiaUser;

public class FrontiaAuthorizationListener {
	public interface AuthorizationListener {
		void onSuccess(FrontiaUser result);

		void onFailure(int errorCode, String errorMessage);

		/**
		 * Never called by this FrontiaAuthorization, which has no sign-in screen to cancel.
		 */
		void onCancel();
	}

	public interface UserInfoListener {
		void onSuccess(FrontiaUser.FrontiaUserDetail result);

		void onFailure(int errorCode, String errorMessage);
	}
}
