package com.sollario.readersdk.fragments.subsections;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.sollario.readersdk.R;
import com.sollario.readersdk.activity.FragmentHolderActivity;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.Fragment_ReaderContainer;
import com.sollario.readersdk.components.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** The reader as the app opens it, and the screens it opens through FragmentHolderActivity, results handed back. */
public final class Screens {
	public static final String E1 = "3f2a9c10-5b7d-4e21-8c44-1a2b3c4d5e01", E2 = "3f2a9c10-5b7d-4e21-8c44-1a2b3c4d5e02";

	static final java.util.Map<FragmentHolderActivity, Intent> LAUNCHED = new java.util.HashMap<>();

	public static String pub() {
		return RuntimeEnvironment.getApplication().getString(R.string.publicationGuid);
	}

	/** Server, SDK (a fresh request queue in this test's folders) and the publication's edition list, as a host app starts them. */
	public static void startSdk() throws Exception {
		DownloadService.startSdk();
		ReaderManager.downloadEditions(pub());
		waitFor(() -> ReaderManager.mEditionStubs.get(pub()) != null);
	}

	public static EditionStub edition(String guid) {
		return ReaderManager.findEdition(guid);
	}

	/** Runs the main looper, its clock moving on (Volley's image loader delivers 100 ms late), until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fragment_ReaderContainer in FragmentHolderActivity with the "edition" extra; returns once the pages are in. */
	public static Fragment_ReaderContainer openReader(String guid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHolderActivity.class);
		intent.putExtra(FragmentHolderActivity.FRAGMENT_CLASS, Fragment_ReaderContainer.class.getName());
		intent.putExtra("edition", (android.os.Parcelable) edition(guid));
		final Fragment_ReaderContainer[] container = new Fragment_ReaderContainer[1];
		org.robolectric.android.controller.ActivityController<FragmentHolderActivity> controller = Robolectric.buildActivity(FragmentHolderActivity.class, intent);
		controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context context) {
				if (f instanceof Fragment_ReaderContainer)
					container[0] = (Fragment_ReaderContainer) f;
			}
		}, false);
		controller.setup();
		awaitReader(container[0], guid);
		return container[0];
	}

	/** Joins the container's load thread (it commits the reader from a worker), then waits for the edition's pages. */
	public static void awaitReader(Fragment_ReaderContainer c, String guid) throws Exception {
		Field f = Fragment_ReaderContainer.class.getDeclaredField("mLoadThread");
		f.setAccessible(true);
		waitFor(() -> f.get(c) != null);
		((Thread) f.get(c)).join();
		waitFor(() -> c.readerFragment != null && c.readerFragment.pageAdapter != null && c.readerFragment.pageAdapter.getCount() > 0
				&& c.readerFragment.pageAdapter.mEdition != null && guid.equals(c.readerFragment.pageAdapter.mEdition.mEditionGuid));
	}

	/** Starts, as FragmentHolderActivity, the screen the reader asked for with startActivityForResult. */
	public static FragmentHolderActivity launch(Fragment_ReaderContainer c) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(c.getActivity()).getNextStartedActivityForResult();
		assertNotNull(started);
		FragmentHolderActivity screen = Robolectric.buildActivity(FragmentHolderActivity.class, started.intent).setup().get();
		LAUNCHED.put(screen, started.intent);
		waitFor(() -> true);
		return screen;
	}

	/** The fragment the screen hosts. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T hosted(FragmentHolderActivity screen) {
		return (T) screen.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder_fragment);
	}

	/** Hands the finished screen's result back to the reader, as the system does. */
	public static void deliver(Fragment_ReaderContainer c, FragmentHolderActivity screen) throws Exception {
		shadowOf(c.getActivity()).receiveResult(LAUNCHED.remove(screen), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		waitFor(() -> true);
	}

	/** The reader's current page position. */
	public static int current(Fragment_ReaderContainer c) {
		return ((android.support.v4.view.ViewPager) c.readerFragment.getView().findViewById(R.id.readerFragment_pager)).getCurrentItem();
	}
}
