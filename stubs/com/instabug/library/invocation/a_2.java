// Stands in for the SDK's obfuscated name of the invocation callback: a(uris) is
// InvocationListener.onInvocationRequested(uris).
package com.instabug.library.invocation;

import android.net.Uri;

public interface a_2 {
	void a(Uri... uris);
}
