/*
 * Loads the atex overlay onto pages built from the local server's edition PDFs and checks the PDF
 * annotations it adds. setUp starts the server and makes a two-page document from server pages 1
 * and 3. It also records each page's own annotation count and wires the loader's fields by hand.
 * loadAndWait sets the page number, calls load and polls until the rendering-finished callback
 * fires again. Items come from the server's atex XML through PS_AtexHandler, sometimes edited as
 * text first to retype items, break their images or empty a position.
 */
package com.sollario.readersdk.readertools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sollario.readersdk.R;
import com.sollario.readersdk.readertools.xml.atex.PS_AtexHandler;
import com.sollario.readersdk.readertools.xml.atex.PS_AtexHandler.AtexObject;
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
import org.junit.Before;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The atex overlay on the server's edition pages, loaded as Fragment_InfinityVerticalPage.parseAtex does. */
@RunWith(RobolectricTestRunner.class)
public class InfinityReader_AtexLoaderTest {
	/**
	 * The same guid as E1 in Screens.
	 */
	static final String EID = "3f2a9c10-5b7d-4e21-8c44-1a2b3c4d5e01";
	Activity activity;
	InfinityReader_AtexLoader loader;
	/**
	 * Count of rendering-finished callbacks; loadAndWait compares it with its value before each
	 * load.
	 */
	int finished;
	/**
	 * Annotations each document page carries before the loader runs, so annots can skip them.
	 */
	int[] own = new int[2];

	/**
	 * The \A delimiter makes the first token the whole body; an empty body makes next() throw.
	 */
	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	/** The server's page PDF of page n (its URL from the pages feed). */
	static PDFDoc page(Activity a, int n) throws Exception {
		// Fills the pages-feed URL template, then takes the first page PDF URL of group n-1 and
		// opens it as a document.
		JSONArray groups = new JSONObject(get(a.getString(R.string.urls_editionPages).replace("{APP_ID}", "1").replace("{EGUID}", EID)
				.replace("{PLATFORMID}", "3"))).getJSONArray("pageGroups");
		return new PDFDoc(new URL(groups.getJSONObject(n - 1).getJSONArray("pages").getJSONObject(0).getString("pdf")).openStream());
	}

	String atexXml(int n) throws Exception {
		// The atex XML for server page n, with the cache buster fixed at 1.
		return get(activity.getString(R.string.urls_reader_atex).replace("{EGUID}", EID).replace("{PNUM}", "" + n).replace("{CACHE_BUSTER}", "1"));
	}

	static ArrayList<AtexObject> parse(int n, String xml) throws Exception {
		return new PS_AtexHandler(EID, "", "" + n, "Harbour Town Gazette").parse(xml);
	}

	@Before
	public void setUp() throws Exception {
		ReaderServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		PDFViewCtrl ctrl = new PDFViewCtrl(activity, null);
		PDFDoc doc = page(activity, 1);
		// The document's second page is the server's page 3, so loader page 2 takes page 3's atex
		// items.
		doc.insertPages(2, page(activity, 3), 1, 1, 0, null);
		ctrl.setDoc(doc);
		for (int i = 0; i < 2; i++)
			own[i] = doc.pd().getPage(i).getAnnotations().size();
		loader = new InfinityReader_AtexLoader();
		loader.context = activity;
		// The handler is on the main looper, which loadAndWait keeps idling while it polls.
		loader.handler = new Handler(Looper.getMainLooper());
		loader.viewCtrl = ctrl;
		loader.doc = doc;
		loader.renderingFinishedListener = () -> finished++;
	}

	void loadAndWait(int pnum, List<AtexObject> items) throws Exception {
		int before = finished;
		loader.pnum = pnum;
		loader.load(items);
		// Up to 300 rounds of 10 ms sleep and 10 ms looper time, about three seconds, before
		// failing with the page number.
		for (int i = 0; i < 300 && finished == before; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertTrue("page " + pnum + " never rendered", finished > before);
	}

	/** The annotations the loader added to page pnum (after those the page PDF carries). */
	List<PDAnnotation> annots(int pnum) throws Exception {
		// pnum is 1-based; the sublist starts after the page's own annotations.
		List<PDAnnotation> all = loader.doc.pd().getPage(pnum - 1).getAnnotations();
		return all.subList(own[pnum - 1], all.size());
	}

	/**
	 * Throws ClassCastException unless the annotation is a link with a URI action.
	 */
	static String uri(PDAnnotation link) {
		return ((PDActionURI) ((PDAnnotationLink) link).getAction()).getURI();
	}

	/**
	 * A LINK item gets its coloured square and an invisible link; an IMAGE advert's image is fetched and it gets its
	 * link; an OLINK item (the same item retyped) gets its fetched image as a stamp under its link.
	 */
	@Test
	public void overlayAddsAnnotationsToPage() throws Exception {
		// right holds page 3's items twice: as parsed, and with IMAGE retyped to OLINK, so the
		// advert also appears as an OLINK item.
		ArrayList<AtexObject> left = parse(1, atexXml(1)), right = parse(3, atexXml(3));
		right.addAll(parse(3, atexXml(3).replace("<type>IMAGE</type>", "<type>OLINK</type>")));
		loadAndWait(1, left);
		loadAndWait(2, right);
		List<PDAnnotation> a1 = annots(1), a2 = annots(2);
		assertEquals(2, a1.size());
		assertTrue(a1.get(0) instanceof PDAnnotationSquareCircle);
		// The square is drawn at 0.2 opacity, its CA entry.
		assertEquals(0.2f, a1.get(0).getCOSObject().getFloat("CA"), 1e-6);
		// The link's URI is the item's toString, which AtexObject.fromString turns back into an
		// item further down.
		assertEquals(left.get(0).toString(), uri(a1.get(1)));
		// xpos/ypos/width/height are % of the page, y from the top
		AtexObject o = left.get(0);
		float w = loader.doc.pd().getPage(0).getCropBox().getWidth(), h = loader.doc.pd().getPage(0).getCropBox().getHeight();
		// For example, xpos 10 and width 30 on a 200-wide page give x from 20 to 80; ypos 5 and
		// height 20 on a 300-high page give a lower edge at (100-5-20)/100*300 = 225.
		assertEquals(o.xpos / 100 * w, a1.get(1).getRectangle().getLowerLeftX(), 0.01);
		assertEquals((100 - o.ypos - o.height) / 100 * h, a1.get(1).getRectangle().getLowerLeftY(), 0.01);
		assertEquals((o.xpos + o.width) / 100 * w, a1.get(1).getRectangle().getUpperRightX(), 0.01);
		// Page 2 gets the advert's link, then the OLINK item's stamp and its link.
		assertEquals(3, a2.size());
		AtexObject advert = AtexObject.fromString(uri(a2.get(0)));
		assertEquals("IMAGE", advert.type);
		assertTrue(advert.isAdvert);
		// The advert's fetched image was written to a non-empty file.
		assertTrue(new java.io.File(advert.bitmapFile).length() > 0);
		assertTrue(a2.get(1) instanceof PDAnnotationRubberStamp);
		// The stamp's appearance carries at least one XObject, the fetched image.
		assertTrue(a2.get(1).getNormalAppearanceStream().getResources().getXObjectNames().iterator().hasNext());
		assertEquals("OLINK", AtexObject.fromString(uri(a2.get(2))).type);
	}

	/** An item whose image can't be fetched doesn't hold back the page: the others are still drawn and rendering finishes. */
	@Test
	public void failedImageLeavesTheRestOfThePage() throws Exception {
		ArrayList<AtexObject> items = parse(1, atexXml(1));
		// Pointing page 3's image URLs at a missing path makes those fetches fail, yet loadAndWait
		// still requires the finished callback.
		items.addAll(parse(3, atexXml(3).replace("/atex/images", "/atex/missing")));
		loadAndWait(1, items);
		List<PDAnnotation> a1 = annots(1);
		// Page 1's square and LINK link are still drawn first.
		assertTrue(a1.get(0) instanceof PDAnnotationSquareCircle);
		assertEquals("LINK", AtexObject.fromString(uri(a1.get(1))).type);
	}

	@Test
	public void anItemWithAnEmptyPositionDoesNotDropTheItemsAfterIt() throws Exception {
		String page3 = atexXml(3);
		// The first xpos is emptied, and page 3's item elements are spliced in before the closing
		// items tag.
		String xml = atexXml(1).replaceFirst("<xpos>[^<]*</xpos>", "<xpos></xpos>")
				.replace("</items>", page3.substring(page3.indexOf("<itemData>"), page3.lastIndexOf("</items>")) + "</items>");
		ArrayList<AtexObject> items = parse(1, xml);
		// Only the appended IMAGE item comes out: the item with no position is left out, but
		// parsing carries on past it.
		assertEquals(1, items.size());
		assertEquals("IMAGE", items.get(0).type);
	}
}
