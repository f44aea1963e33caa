/*
 * Checks that AssetDownloader, with resumeSupported on, keeps bytes already in its target file and
 * appends only what it fetches from the local test server. The test writes a 300-byte zero part
 * where page1 will be saved. It runs the downloader against the server's page-1 PDF URL and waits
 * on the main looper until the listener reports an end. It then compares the file with the
 * server's stub PDF after zeroing that PDF's first 300 bytes.
 */
package com.sollario.readersdk.components.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sollario.readersdk.R;
import com.sollario.readersdk.components.DownloadService;
import com.sollario.readersdk.components.Listeners;
import com.sollario.server.ReaderServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssetDownloaderTest {

	/** With resume on, a part already on disk is kept and only the rest is asked for (Range). */
	@Test
	public void resumesAPartOnDisk() throws Exception {
		ReaderServer.start();
		Application app = RuntimeEnvironment.getApplication();
		String pub = app.getString(R.string.publicationGuid), eid = "3f2a9c10-5b7d-4e21-8c44-1a2b3c4d5e01";
		File folder = new File(app.getFilesDir(), "pdfs/" + pub + "/" + eid);
		folder.mkdirs();
		// Writes 300 zero bytes at the path the downloader writes page1 to, so it starts from a
		// partial file of that length.
		try (FileOutputStream part = new FileOutputStream(new File(folder, "page1"))) {
			part.write(new byte[300]);
		}
		List<String> result = new ArrayList<>();
		// An anonymous subclass with an instance initializer sets resumeSupported before execute
		// runs. The listener records only which end callback fired, so "[finished]" means exactly
		// one success and no interruption.
		new AssetDownloader(pub, eid, "page1", app, new Listeners.ProgressListener() {
			public void finished() { result.add("finished"); }
			public void interupted() { result.add("interupted"); }
			public void updateProgress(Integer progress) {}
		}) {{ resumeSupported = true; }}.execute(ReaderServer.BASE + "pdf/" + eid + "/" + eid + "_1.pdf");
		DownloadService.waitFor(() -> !result.isEmpty());

		assertEquals("[finished]", result.toString());
		byte[] pdf = Files.readAllBytes(new File("stubs/server-data/" + eid + "/1.pdf").toPath());
		// If resume works, bytes 0 to 299 are the zeros already on disk and bytes 300 onward come
		// from the server. The expected content is therefore the stub PDF with its first 300 bytes
		// zeroed. A downloader that restarted from byte 0 would leave real PDF bytes there and
		// fail the comparison.
		Arrays.fill(pdf, 0, 300, (byte) 0);
		assertArrayEquals(pdf, Files.readAllBytes(new File(folder, "page1").toPath()));
	}
}
