// Stands in for the SDK's record button: a round button showing the elapsed time, red while recording.
// Its constructor sets no layout params (a subclass overrides setLayoutParams).
package com.instabug.library.internal.view.floatingactionbutton;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;

public class RecordingFloatingActionButton extends Button {
	public enum RecordingState {
		RECORDING, STOPPED
	}

	private RecordingState recordingState;

	public RecordingFloatingActionButton(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(0xffffffff);
		setRecordingState(RecordingState.STOPPED);
	}

	public void setRecordingState(RecordingState state) {
		recordingState = state;
		setBackgroundDrawable(MuteFloatingActionButton.oval(state == RecordingState.RECORDING ? 0xffe53935 : 0xff757575));
	}

	public RecordingState getRecordingState() {
		return recordingState;
	}
}
