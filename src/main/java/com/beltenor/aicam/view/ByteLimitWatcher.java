package com.beltenor.aicam.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.nio.charset.Charset;

/**
 * Keeps an EditText's text within a number of bytes (UTF-8, as the camera stores it). Typed or
 * pasted text that would pass the limit is cut back, and the caller is told through overLimit()
 * (the callers show a toast).
 */
public class ByteLimitWatcher implements TextWatcher {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public interface ByteLimitTextWatcher {
		void overLimit();
	}

	private final EditText mEditText;
	private final ByteLimitTextWatcher mCallBack;
	private final int mMaxBytes;
	/** End of the text inserted by the last change. */
	private int mInsertEnd;
	private int mInsertStart;
	/** Set while this watcher cuts the text, so its own edits are not taken as input. */
	private boolean mCutting = false;

	public ByteLimitWatcher(EditText et, ByteLimitTextWatcher cb, int maxBytes) {
		this.mEditText = et;
		this.mCallBack = cb;
		this.mMaxBytes = maxBytes;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (mCutting) {
			return;
		}
		mInsertStart = start;
		mInsertEnd = start + count;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (mCutting || bytes(s) <= mMaxBytes) {
			return;
		}
		// drop characters from the end of what was just inserted, then (if still too long) from
		// the end of the text
		int end = Math.min(mInsertEnd, s.length());
		int start = Math.max(0, Math.min(mInsertStart, end));
		int cursor = end;
		mCutting = true;
		try {
			while (bytes(s) > mMaxBytes && s.length() > 0) {
				int cut = end > start ? end : s.length();
				int from = Character.offsetByCodePoints(s, cut, -1);
				s.delete(from, cut);
				if (end > start) {
					end = from;
					cursor = from;
				} else {
					cursor = s.length();
				}
			}
		} finally {
			mCutting = false;
		}
		if (mEditText != null && mEditText.getText() == s) {
			mEditText.setSelection(Math.min(cursor, s.length()));
		}
		if (mCallBack != null) {
			mCallBack.overLimit();
		}
	}

	private static int bytes(CharSequence s) {
		return s.toString().getBytes(UTF8).length;
	}
}
