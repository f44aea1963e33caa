package com.sollario.images;

import static com.sollario.readersdk.components.DownloadService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageHandlerTest {

	final List<String> events = new CopyOnWriteArrayList<>();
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

	ImageView view(String tag) {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		screen.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setTag(tag);
		return view;
	}

	static Bitmap shown(ImageView view) {
		Drawable d = view.getDrawable();
		if (d instanceof TransitionDrawable)
			d = ((TransitionDrawable) d).getDrawable(1);
		return d instanceof BitmapDrawable && !(d instanceof BitmapWorkerTask.AsyncDrawable) ? ((BitmapDrawable) d).getBitmap() : null;
	}

	@Test
	public void loadsFromNetworkDiskAndMemoryAndDecryptsWithTheCallersKey() throws Exception {
		DownloadService.startSdk();
		Application app = RuntimeEnvironment.getApplication();
		screen = new android.widget.FrameLayout(app);
		org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(screen);
		ImageHandler handler = ImageHandler.getInstance();
		String url = app.getString(R.string.urls_getImage) + "h=200&eid=3f2a9c10-5b7d-4e21-8c44-1a2b3c4d5e01&pnum=1";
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
		assertTrue(handler.mLocalCache.hasEntry(url));

		ImageView memory = view(url);
		handler.loadBitmap(url, memory, 0, false, listener, null);
		waitFor(() -> shown(memory) != null);
		assertEquals(java.util.Collections.singletonList("complete"), events);

		byte[] key = "0123456789abcdef".getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
		File encrypted = new File(app.getCacheDir(), "page1.enc");
		try (FileOutputStream out = new FileOutputStream(encrypted)) {
			out.write(cipher.doFinal(jpeg));
		}
		ImageView decrypted = view(encrypted.getAbsolutePath());
		handler.loadBitmap(encrypted.getAbsolutePath(), decrypted, 0, false, listener, key);
		waitFor(() -> events.size() == 2);
		assertEquals("complete", events.get(1));
		assertEquals(width, shown(decrypted).getWidth());
	}
}
