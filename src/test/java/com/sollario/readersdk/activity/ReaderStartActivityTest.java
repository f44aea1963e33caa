/*
 * Robolectric end-to-end test that starts the reader from its launcher activity against a local
 * ReaderServer on a 360x640 dp portrait screen with native graphics. It polls the main looper
 * until the first PDFViewCtrl in the window has a document and a current page, prints what is
 * shown and saves a PNG of the window. It then checks the pager's page count, the navigation bar's
 * layout, and that each of four menu items opens a FragmentHolderActivity which the button in its
 * toolbar closes.
 */
package com.sollario.readersdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import com.soldebex.pdf.PDFViewCtrl;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.DownloadService;
import com.sollario.readersdk.widgets.PageNavigation;
import com.sollario.server.ReaderServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Runs the start: the launcher opens the reader on the newest edition; prints the screen and saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port")
public class ReaderStartActivityTest {

    @Test
    public void launcherOpensTheReaderOnTheNewestEdition() throws Exception {
        // The server is started before the activity, whose setup begins loading editions.
        ReaderServer.start();
        ActivityController<ReaderStartActivity> controller = Robolectric.buildActivity(ReaderStartActivity.class)
                .setup();
        ReaderStartActivity activity = controller.get();

        PDFViewCtrl page = null;
        // Up to 30 s: each pass serves pending downloads, advances the looper 50 ms, sleeps 50 ms
        // of real time and searches for the page view, stopping once a PDF page is current.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            // the device's download service, which Robolectric does not run, is played by the test side
            DownloadService.serve(true);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            page = find(activity.getWindow().getDecorView(), PDFViewCtrl.class);
            if (page != null && page.getDoc() != null && page.getCurrentPage() > 0)
                break;
        }
        // One more second lets layout and drawing settle before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.readerFragment_pager);
        PageNavigation navigation = (PageNavigation) activity.findViewById(R.id.readerFragment_pageNavigation);
        System.out.println("Reader: " + activity.getClass().getSimpleName() + " showing "
                + ((com.sollario.readersdk.fragments.Fragment_ReaderContainer) activity.displayedFragment)
                .getClass().getSimpleName());
        System.out.println("Pages in the pager: " + pager.getAdapter().getCount()
                + ", page view shows page " + page.getCurrentPage() + " of its PDF (" + page.getDoc().getPageCount() + " page)"
                + (navigation != null ? ", navigation bar: " + navigation.pageNumber.getText() : ""));

        View screen = activity.getWindow().getDecorView();
        // Screen-sized bitmap; with native graphics, drawing the decor view into it gives real
        // pixels.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // Written under target relative to the working directory; mkdirs creates the folder if
        // needed.
        File png = new File("target", "start-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());

        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, page.getCurrentPage());

        // the reader's own navigation bar: every control on a 360dp screen, the page label wide enough for its text
        assertEquals(View.VISIBLE, navigation.getVisibility());
        for (int i = 0; i < navigation.getChildCount(); i++)
            assertTrue(i + " off screen", navigation.getChildAt(i).getWidth() > 0 && navigation.getChildAt(i).getRight() <= navigation.getWidth());
        // The label is at least as wide as its text measured with its own paint, so the text is
        // not cut.
        assertTrue(navigation.pageNumber.getWidth() >= navigation.pageNumber.getPaint().measureText(navigation.pageNumber.getText().toString()));

        // the reader's own menu opens the other screens; the back arrow closes them
        Menu menu = activity.mToolbar.getMenu();
        for (int id : new int[] { R.id.action_readerarchive, R.id.action_pages, R.id.action_mySavedEditions, R.id.action_search }) {
            // Selected as the options panel would; Robolectric records the started intent instead
            // of launching it.
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The recorded intent is built into a real FragmentHolderActivity and set up.
            FragmentHolderActivity opened = Robolectric.buildActivity(FragmentHolderActivity.class, next).setup().get();
            System.out.println("Menu \"" + menu.findItem(id).getTitle() + "\" opens " + opened.displayedFragment.getClass().getSimpleName());
            assertTrue(opened.displayedFragment.isAdded());
            // Clicks every ImageButton in the toolbar, which includes the back arrow.
            for (int i = 0; i < opened.mToolbar.getChildCount(); i++)
                if (opened.mToolbar.getChildAt(i) instanceof ImageButton)
                    opened.mToolbar.getChildAt(i).performClick();
            assertTrue(opened.isFinishing());
        }
    }

    /**
     * Depth-first search returning the first view of type under view, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
