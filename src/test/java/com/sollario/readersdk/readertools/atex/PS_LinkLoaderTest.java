/*
 * Builds a whole edition document from the local server's pages feed and attaches PS_LinkLoader to
 * a PDF view control. Checks the hotspot annotations it adds to pages 1 and 4 once each is
 * reported ready. kinds turns the added annotations into a list string of link URIs, stamps and
 * square subtypes. interior reads a page's link-square fill colour, so the test can compare order,
 * content and colour, including what customColour changes.
 */
package com.sollario.readersdk.readertools.atex;

import android.app.Activity;
import android.os.Looper;

import com.sollario.readersdk.R;
import com.sollario.server.ReaderServer;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFViewCtrl;

import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationRubberStamp;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquareCircle;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Link and video hotspots from the server's links/videos XML on a whole edition, as a host would use the loader. */
@RunWith(RobolectricTestRunner.class)
public class PS_LinkLoaderTest {
	/**
	 * The same guid as E1 in Screens.
	 */
	static final String EID = "3f2a9c10-5b7d-4e21-8c44-1a2b3c4d5e01";

	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	/** What the loader added after the page PDF's own annotations. */
	static String kinds(List<PDAnnotation> annots, int own) {
		// Links show their URI, stamps "stamp", squares their subtype name, and anything else "?".
		List<String> out = new ArrayList<>();
		for (PDAnnotation a : annots.subList(own, annots.size()))
			out.add(a instanceof PDAnnotationLink ? ((PDActionURI) ((PDAnnotationLink) a).getAction()).getURI()
					: a instanceof PDAnnotationRubberStamp ? "stamp" : a instanceof PDAnnotationSquareCircle ? a.getSubtype() : "?");
		return out.toString();
	}

	/**
	 * Polls about three seconds for the 0-based page to reach count annotations; it never fails on
	 * its own, so a shortfall shows up in the assertions after it.
	 */
	static void awaitAnnotations(PDFDoc doc, int page, int count) throws Exception {
		for (int i = 0; i < 300 && doc.pd().getPage(page).getAnnotations().size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** The fill colour of the page's link square. */
	static float[] interior(List<PDAnnotation> annots) {
		// The first square's fill components, or null when the page has none.
		for (PDAnnotation a : annots)
			if (a instanceof PDAnnotationSquareCircle)
				return ((PDAnnotationSquareCircle) a).getInteriorColor().getComponents();
		return null;
	}

	/** Page 1 gets a square link hotspot and a YouTube hotspot (thumbnail stamp), page 4 a Vimeo one and a link. */
	@Test
	public void hotspotsFromTheServer() throws Exception {
		ReaderServer.start();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		JSONArray groups = new JSONObject(get(a.getString(R.string.urls_editionPages).replace("{APP_ID}", "1").replace("{EGUID}", EID)
				.replace("{PLATFORMID}", "3"))).getJSONArray("pageGroups");
		PDFDoc doc = new PDFDoc();
		// Each group's first page PDF is inserted at position i+1, so document order follows the
		// feed.
		for (int i = 0; i < groups.length(); i++)
			doc.insertPages(i + 1, new PDFDoc(new URL(groups.getJSONObject(i).getJSONArray("pages").getJSONObject(0).getString("pdf")).openStream()), 1, 1, 0, null);
		PDFViewCtrl ctrl = new PDFViewCtrl(a, null);
		ctrl.setDoc(doc);
		int[] own = new int[4];
		for (int i = 0; i < 4; i++)
			own[i] = doc.pd().getPage(i).getAnnotations().size();
		// pageReady takes a 1-based page number and starts loading that page's hotspots.
		PS_LinkLoader loader = new PS_LinkLoader(a, EID, ctrl, doc.getPageCount());
		loader.pageReady(1);
		// Page 1 should gain four annotations: square, link, stamp and video link.
		awaitAnnotations(doc, 0, own[0] + 4);
		// a custom link colour other than black replaces the links' own colours
		loader.customColour = "#ff3366cc";
		// customColour is set only after page 1 has loaded, so page 1 keeps its colour from the
		// data, 30, 80 and 200 out of 255, while page 4 takes 0x33, 0x66 and 0xcc from the colour
		// text.
		loader.pageReady(4);
		awaitAnnotations(doc, 3, own[3] + 4);
		String p1 = kinds(doc.pd().getPage(0).getAnnotations(), own[0]), p4 = kinds(doc.pd().getPage(3).getAnnotations(), own[3]);
		assertArrayEquals(new float[]{30 / 255f, 80 / 255f, 200 / 255f}, interior(doc.pd().getPage(0).getAnnotations()), 1e-4f);
		assertArrayEquals(new float[]{0x33 / 255f, 0x66 / 255f, 0xcc / 255f}, interior(doc.pd().getPage(3).getAnnotations()), 1e-4f);
		// Page 1 is checked in exact order; page 4 only for its square-and-link and
		// stamp-and-video pairs.
		assertEquals("[Square, http://127.0.0.1:8089/launch.aspx?eid=" + EID + "&pnum=2, stamp, http://127.0.0.1:8089/youtube/watch?v=hb2026reopen]", p1);
		assertTrue(p4, p4.contains("Square, http://127.0.0.1:8089/launch.aspx?eid=" + EID + "&pnum=1"));
		assertTrue(p4, p4.contains("stamp, http://127.0.0.1:8089/vimeo/7741201"));
		// Page 2 was never passed to pageReady and has gained nothing.
		assertEquals(own[1], doc.pd().getPage(1).getAnnotations().size());
	}
}
