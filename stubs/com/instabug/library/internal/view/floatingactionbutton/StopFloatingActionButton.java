// Stands in for the SDK's stop-recording button: a round dark button.
package com.instabug.library.internal.view.floatingactionbutton;

import android.content.Context;
import android.widget.ImageButton;

public class StopFloatingActionButton extends ImageButton {
	public StopFloatingActionButton(Context context) {
		super(context);
		setBackgroundDrawable(MuteFloatingActionButton.oval(0xff424242));
	}
}
