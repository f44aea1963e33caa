/*
 * Robolectric tests of ImageHandler loading page images into ImageViews from a network URL, from
 * its caches and from files, including AES-encrypted ones, with optional tint and failure
 * handling. startScreen starts the SDK and puts a FrameLayout into a real activity; view adds an
 * ImageView to it tagged with the path it is meant to show. Loads finish asynchronously, so each
 * check waits with waitFor until shown returns a real bitmap instead of a placeholder, and
 * listener callbacks are recorded in events.
 */
package com.sollario.images;

import static com.sollario.readersdk.components.DownloadService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sollario.images.component.Listeners;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageHandlerTest {

	/**
	 * Thread-safe list, since waitFor polls it while callbacks add to it.
	 */
	final List<String> events = new CopyOnWriteArrayList<>();
	/**
	 * Records only which callback ran, so the list reads like [complete, failed].
	 */
	final Listeners.Listener_ImageLoader listener = new Listeners.Listener_ImageLoader() {
		@Override
		public void complete(String imagePath) {
			events.add("complete");
		}

		@Override
		public void failed(String exception) {
			events.add("failed");
		}
	};

	android.widget.FrameLayout screen;

	/**
	 * Tags the view with the request it belongs to; the failure test changes the tag to mark the
	 * view as reused.
	 */
	ImageView view(String tag) {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		screen.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setTag(tag);
		return view;
	}

	/**
	 * Returns the bitmap finally shown, or null while the view still holds a placeholder: in a
	 * cross-fade TransitionDrawable layer 1 is the new image, and an AsyncDrawable marks a load
	 * still pending.
	 */
	static Bitmap shown(ImageView view) {
		Drawable d = view.getDrawable();
		if (d instanceof TransitionDrawable)
			d = ((TransitionDrawable) d).getDrawable(1);
		return d instanceof BitmapDrawable && !(d instanceof BitmapWorkerTask.AsyncDrawable) ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/**
	 * Unwraps like shown but returns the colour filter; null means untinted.
	 */
	static ColorFilter tint(ImageView view) {
		Drawable d = view.getDrawable();
		if (d instanceof TransitionDrawable)
			d = ((TransitionDrawable) d).getDrawable(1);
		return d.getColorFilter();
	}

	/**
	 * Builds the image URL from the app's URL resource plus height and page-number parameters.
	 */
	static String image(int page, int height) {
		return RuntimeEnvironment.getApplication().getString(R.string.urls_getImage) + "h=" + height + "&eid=3f2a9c10-5b7d-4e21-8c44-1a2b3c4d5e01&pnum=" + page;
	}

	/**
	 * Must run first in each test: the SDK is started before the handler instance is taken.
	 */
	ImageHandler startScreen() throws Exception {
		DownloadService.startSdk();
		screen = new android.widget.FrameLayout(RuntimeEnvironment.getApplication());
		org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(screen);
		return ImageHandler.getInstance();
	}

	/**
	 * Copies the resource at url to a cache file, overwriting an earlier copy.
	 */
	static File download(String url, String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (InputStream in = new URL(url).openStream()) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	@Test
	public void loadsFromNetworkDiskAndMemoryAndDecryptsWithTheCallersKey() throws Exception {
		ImageHandler handler = startScreen();
		Application app = RuntimeEnvironment.getApplication();
		String url = image(1, 200);
		// Fetches the image bytes directly so the expected width is known independently of the
		// handler.
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try (InputStream in = new URL(url).openStream()) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; )
				bytes.write(buf, 0, n);
		}
		byte[] jpeg = bytes.toByteArray();
		int width = ImageIO.read(new ByteArrayInputStream(jpeg)).getWidth();

		ImageView network = view(url);
		handler.loadImage(network, url);
		waitFor(() -> shown(network) != null);
		assertEquals(width, shown(network).getWidth());
		// The network load left a disk cache entry under the URL.
		assertTrue(handler.mLocalCache.hasEntry(url));

		ImageView memory = view(url);
		// A second load of the same URL with tint 0 and no key; exactly one complete event is
		// expected.
		handler.loadBitmap(url, memory, 0, false, listener, null);
		waitFor(() -> shown(memory) != null);
		assertEquals(java.util.Collections.singletonList("complete"), events);

		byte[] key = "0123456789abcdef".getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Encrypts the JPEG with AES/CBC/PKCS5Padding under key; the load below passes the same
		// key to decode it.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
		File encrypted = new File(app.getCacheDir(), "page1.enc");
		try (FileOutputStream out = new FileOutputStream(encrypted)) {
			out.write(cipher.doFinal(jpeg));
		}
		ImageView decrypted = view(encrypted.getAbsolutePath());
		handler.loadBitmap(encrypted.getAbsolutePath(), decrypted, 0, false, listener, key);
		// The second event shows the encrypted load reported back.
		waitFor(() -> events.size() == 2);
		assertEquals("complete", events.get(1));
		assertEquals(width, shown(decrypted).getWidth());
	}

	@Test
	public void aTintStaysWithTheViewItWasAskedFor() throws Exception {
		ImageHandler handler = startScreen();
		String url = image(2, 120);
		ImageView tinted = view(url);
		handler.loadImage(tinted, url, Color.RED, null);
		waitFor(() -> shown(tinted) != null);
		assertNotNull(tint(tinted));

		// a cached image tinted in one view leaves the plain one alone
		String cached = image(3, 140);
		ImageView plain = view(cached);
		handler.loadImage(plain, cached);
		// Also waits for the memory cache, so the next load of this URL is served from memory.
		waitFor(() -> shown(plain) != null && handler.getBitmapFromMemCache(cached) != null);
		ImageView tintedToo = view(cached);
		handler.loadBitmap(cached, tintedToo, Color.RED);
		waitFor(() -> shown(tintedToo) != null);
		assertNotNull(tint(tintedToo));
		// Tinting the cached image for tintedToo left plain without a filter, so the tint is
		// applied per view rather than to the shared bitmap.
		assertNull(tint(plain));

		// a file decoded tinted keeps its tint when it is shown plain elsewhere
		String path = download(image(4, 160), "page4.jpg").getAbsolutePath();
		ImageView tintedFile = view(path);
		handler.loadBitmap(path, tintedFile, Color.RED);
		waitFor(() -> shown(tintedFile) != null && handler.getBitmapFromMemCache(path) != null);
		ImageView plainFile = view(path);
		handler.loadBitmap(path, plainFile);
		waitFor(() -> shown(plainFile) != null);
		// Showing the cached file plain in a second view leaves the first view's filter in place.
		assertNotNull(tint(tintedFile));
	}

	@Test
	public void aFailedRequestLeavesARecycledViewAlone() throws Exception {
		ImageHandler handler = startScreen();
		String missing = image(99, 120);
		ImageView row = view(missing);
		handler.loadImage(row, missing);
		// the error only arrives once the main looper runs
		long end = System.currentTimeMillis() + 20000;
		// Polls imageErrors on the test thread for up to 20 s, failing rather than hanging if no
		// error is recorded.
		while (handler.imageErrors.isEmpty()) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		// The view is reused for another row and given its own bitmap before the queued error is
		// handled.
		row.setTag("next row");
		Bitmap own = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		row.setImageBitmap(own);
		// Once the error queue drains, the view must still show own, the very same instance.
		waitFor(() -> handler.imageErrors.isEmpty());
		assertSame(own, shown(row));
	}
}
