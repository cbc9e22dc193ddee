package com.belvenix.callback;

/** Told when the user has logged out in the user centre. */
public interface LogoutListener {
	void onLogout();
}
