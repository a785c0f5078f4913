/*
 * Persists an edit field's text to preferences on every change, under the key given at
 * construction; the two other watcher hooks do nothing.
 */
package com.lorsaza.lorsaza;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Saves a field's text under its preference key as it is typed.
 */
public class PrefTextWatcher implements TextWatcher {
	private final String key;
	private final Context context;

	public PrefTextWatcher(String key, Context context) {
		this.key = key;
		this.context = context;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after each keystroke, so the whole current text is written each time, not just the
		// change.
		PrefsUtil.saveString(key, s.toString(), context);
	}
}
