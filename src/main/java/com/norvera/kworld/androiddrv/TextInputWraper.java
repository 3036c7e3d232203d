/*
 * Relays edits in an Android text view to an ImeWindow as deleteBackward and insertText calls.
 * Outside full-screen edit each text change is mirrored at once: removed or selected characters
 * become backward deletes, and new characters are inserted. In full-screen edit typing is not
 * relayed; the editor action instead deletes the original text, inserts the final text ending in a
 * newline and calls setVisible(false, ...). setOriginText must be called before that action, since
 * its length is read there.
 */
package com.norvera.kworld.androiddrv;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.TextView;

class TextInputWraper implements TextWatcher, TextView.OnEditorActionListener {
	protected ImeWindow mIMEWindow;
	/**
	 * When above 0, the next change sends one deleteBackward for the selection instead of one per
	 * replaced character.
	 */
	protected int mSelectCount;
	protected String mOriginText;
	
	public TextInputWraper(ImeWindow ime) {
		mIMEWindow = ime;
		mSelectCount = 0;
	}
	
	public void setSelectCount(int selectCount) {
		// Negative counts are stored as 0.
		mSelectCount = Math.max(selectCount, 0);
	}
	
	public void setOriginText(String originText) {
		mOriginText = originText;
	}

	public void afterTextChanged(Editable s) {
		if (mIMEWindow.isFullScreenEdit()) {
			
		} else {
			
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		if (mIMEWindow.isFullScreenEdit()) {
			
		} else {
			
		}
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (mIMEWindow.isFullScreenEdit()) {
			
		} else {
			if (mSelectCount > 0) {
				mIMEWindow.deleteBackward();
				mSelectCount = 0;
			} else {
				// before is the number of characters replaced: typing "x" over two characters
				// gives before 2 and count 1, so two deletes and then "x".
				for (int i = 0; i < before; ++i) {
					mIMEWindow.deleteBackward();
				}
			}
			
			if (count > 0) {
				// Only the newly typed characters, s[start, start + count), are sent.
				final String insertText = s.subSequence(start, start + count).toString();
				mIMEWindow.insertText(insertText);
			}
		}
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (mIMEWindow.isIMETextView(v) && mIMEWindow.isFullScreenEdit()) {
			// One deleteBackward per character of the original text: "abc" sends three.
			for (int i = mOriginText.length(); i > 0; --i) {
				mIMEWindow.deleteBackward();
			}
			
			String text = v.getText().toString();
			// The inserted text always ends in '\n': empty text becomes "\n", and "hi" becomes
			// "hi\n".
			if (text.compareTo("") == 0) {
				text = "\n";
			}
			
			if ('\n' != text.charAt(text.length() - 1)) {
				text = text + '\n';
			}
			
			mIMEWindow.insertText(text);
			mIMEWindow.setVisible(false, "", 0, 0, 0, false, false, false, true);
			
			// Both branches return false, so the action is not reported as consumed and the text
			// view's default handling still runs.
			return false;
		} else {
			return false;
		}
	}
}
