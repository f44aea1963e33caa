/*
 * Checks how DownloadErrorHolder maps Volley errors to DownloadError values, and that it gives one
 * of them a user message. Server errors are built from a bare NetworkResponse, so only the status
 * code differs between the status cases.
 */
package com.sollario.readersdk.components.downloads;

import static org.junit.Assert.assertEquals;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.downloads.DownloadErrorHolder.DownloadError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadErrorHolderTest {

	/**
	 * Wraps an HTTP status in a ServerError with an empty body and no headers, so the mapping can
	 * depend only on the code.
	 */
	static ServerError status(int code) {
		return new ServerError(new NetworkResponse(code, new byte[0], null, false));
	}

	@Test
	public void mapsStatusCodesBeforeErrorKindsAndGivesUserMessages() {
		assertEquals(DownloadError.CONTENT_UNAVAILABLE, DownloadErrorHolder.volleyErrorToDownloadError(status(404)));
		assertEquals(DownloadError.SERVICE_UNAVAILABLE, DownloadErrorHolder.volleyErrorToDownloadError(status(503)));
		// Status 500 has no value of its own and must fall to UNKNOWN, unlike 404 and 503.
		assertEquals(DownloadError.UNKNOWN, DownloadErrorHolder.volleyErrorToDownloadError(status(500)));
		assertEquals(DownloadError.NO_CONNECTION, DownloadErrorHolder.volleyErrorToDownloadError(new NoConnectionError()));
		assertEquals(DownloadError.CONNECTION_TIMEOUT, DownloadErrorHolder.volleyErrorToDownloadError(new TimeoutError()));
		// NETWORK_ERROR must give the same text as the No_Internet_Connection string resource.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.No_Internet_Connection),
				DownloadErrorHolder.downloadErrorToUserMessage(RuntimeEnvironment.getApplication(), DownloadError.NETWORK_ERROR));
	}
}
