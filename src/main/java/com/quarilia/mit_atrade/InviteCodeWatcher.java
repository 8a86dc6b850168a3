/*
 * Watches the invite-code field on the welcome page. Once the text reaches four characters, it
 * compares it with a fixed code. On a match it saves the isCode flag in the welcome page's
 * preferences and enters the home page; otherwise it shows an error toast.
 */
package com.quarilia.mit_atrade;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

final class InviteCodeWatcher implements TextWatcher {
	final AtyWelcome welcome;

	InviteCodeWatcher(AtyWelcome welcome) {
		this.welcome = welcome;
	}

	@Override
	public final void afterTextChanged(Editable edit) {

	}

	@Override
	public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

	}

	@Override
	public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
		// Checked on every change, so each edit that leaves four or more non-matching characters
		// shows the toast again, and text longer than the code can never match.
		if (sequence.length() >= 4) {
			if (sequence.toString().equals("gnpt")) {
				SharedPreferences.Editor edit = welcome.preferences.edit();
				edit.putBoolean("isCode", true);
				// commit writes synchronously, so the flag is stored before the home page is
				// entered.
				edit.commit();
				welcome.enterHomePage();
			} else {
				Toast.makeText(welcome, "邀请码错误，请重新输入", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
