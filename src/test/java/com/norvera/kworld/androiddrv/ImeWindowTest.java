/*
 * Tests that ImeWindow.setVisible loads text, selection and a length limit into its EditText; that
 * inline edits become nativeDeleteBackward and nativeReceiveIMEText calls; and that in the mode
 * with the last flag set, OK sends the whole text while Cancel sends nothing.
 * ShadowLooper.idleMainLooper runs posted UI work before each check, and kw.calls is emptied so
 * each check sees only the calls of its own step.
 */
package com.norvera.kworld.androiddrv;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.zalvarex.yxzy.GameActivity;
import com.zalvarex.yxzy.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImeWindowTest {

	@Test
	public void inlineEditsAndFullScreenEntryReachTheEngine() {
		GameActivity a = GameRun.start();
		ImeWindow ime = a.getMainWindow().mImeWindow;
		EditText field = ime.mIMEText;

		// As used here: text "abcd", maximum length 8, selection 1 to 3, last flag off, so edits
		// go straight to the engine.
		ime.setVisible(true, "abcd", 8, 1, 3, false, false, false, false);
		ShadowLooper.idleMainLooper();
		assertEquals("abcd", field.getText().toString());
		assertEquals(1, field.getSelectionStart());
		assertEquals(3, field.getSelectionEnd());
		// The limit is installed as the first input filter.
		assertEquals(8, ((InputFilter.LengthFilter) field.getFilters()[0]).getMax());
		System.setProperty("kw.calls", "");
		// Replacing the selected "bc" with "XY" is expected as one backward delete and then the
		// new text; deleting "d" adds one more backward delete.
		field.getText().replace(1, 3, "XY");
		field.getText().delete(3, 4);
		assertEquals("ImeWindow.nativeDeleteBackward()\nImeWindow.nativeReceiveIMEText(XY)\n"
				+ "ImeWindow.nativeDeleteBackward()\n", GameRun.calls());

		// With the last flag on, edits wait for OK instead of reaching the engine one by one.
		ime.setVisible(true, "old", 10, 0, 3, false, false, false, true);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, ime.getVisibility());
		assertEquals("old", field.getText().toString());
		System.setProperty("kw.calls", "");
		field.setText("new name");
		ime.mOkButton.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, ime.getVisibility());
		// OK sends one backward delete for each of the three characters of "old", then the new
		// text with a trailing newline.
		assertEquals("ImeWindow.nativeDeleteBackward()\nImeWindow.nativeDeleteBackward()\nImeWindow.nativeDeleteBackward()\n"
				+ "ImeWindow.nativeReceiveIMEText(new name\n)\n", GameRun.calls());

		ime.setVisible(true, "old", 10, 0, 3, false, false, false, true);
		ShadowLooper.idleMainLooper();
		System.setProperty("kw.calls", "");
		ime.mCancelButton.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, ime.getVisibility());
		// Cancel hides the window without any engine call.
		assertEquals("", GameRun.calls());

		// An earlier limit cuts neither a longer limit's text nor an unlimited one's.
		ime.setVisible(true, "twelve chars", 20, 0, 0, false, false, false, false);
		ShadowLooper.idleMainLooper();
		assertEquals("twelve chars", field.getText().toString());
		// A maximum of 0 is expected to remove the limit, so all 22 characters stay.
		ime.setVisible(true, "more than twenty chars", 0, 0, 0, false, false, false, false);
		ShadowLooper.idleMainLooper();
		assertEquals("more than twenty chars", field.getText().toString());
	}
}
