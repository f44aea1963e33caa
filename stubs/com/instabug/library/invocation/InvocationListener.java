// Stands in for the SDK's invocation callback; its obfuscated name a_2.a reaches onInvocationRequested.
package com.instabug.library.invocation;

import android.net.Uri;

public interface InvocationListener extends a_2 {
	void onInvocationRequested(Uri... uris);

	void onRecordingStopped();

	@Override
	default void a(Uri... uris) {
		onInvocationRequested(uris);
	}
}
