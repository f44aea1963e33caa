/*
 * Checks how EditionPageGroupParser builds double-page spreads from a pageGroups JSON feed. Each
 * test builds JSON from one-page groups and runs the parser with isDoublePaged set. It waits on
 * the main looper for editionParsed and then inspects the spreads: a list of spreads, each a list
 * of groups, each a list of ReaderPage.
 */
package com.sollario.readersdk.components.downloads.parsers;

import static com.sollario.readersdk.components.DownloadService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.ReaderPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EditionPageGroupParserTest {

	/**
	 * Builds one group with a single page, e.g. group("x.pdf", "3") gives pdf x.pdf, image img3
	 * and pageNum 3.
	 */
	static String group(String pdf, String n) {
		return "{\"pages\":[{\"pdf\":\"" + pdf + "\",\"image\":\"img" + n + "\",\"pageNum\":\"" + n + "\"}]}";
	}

	/**
	 * Returns the first result delivered. editionParseFailed adds nothing, so a parse failure
	 * shows up as a waitFor timeout.
	 */
	static ArrayList<ArrayList<ArrayList<ReaderPage>>> parseDoublePaged(String json) throws Exception {
		final ArrayList<ArrayList> result = new ArrayList<>();
		EditionPageGroupParser parser = new EditionPageGroupParser();
		parser.isDoublePaged = true;
		parser.listener = new Listeners.EditionParserListener() {
			@Override
			public void editionParsed(ArrayList groups, int scrollPosition) {
				result.add(groups);
			}

			@Override
			public void editionParseFailed() {
			}
		};
		parser.execute(json);
		waitFor(() -> !result.isEmpty());
		return result.get(0);
	}

	@Test
	public void pairsSpreadsFlagsAdvertsAndNamesGenericPdfsByFolder() throws Exception {
		// Four groups: a normal page, a page whose pdf is not a URL, a page with the generic name
		// page.pdf inside folder 12, and another normal page.
		String json = "{\"pageGroups\":[" + group("http://h/e/1.pdf", "1") + "," + group("not a url", "2") + ","
				+ group("http://h/e/12/page.pdf", "3") + "," + group("http://h/e/4.pdf", "4") + "]}";
		ArrayList<ArrayList<ArrayList<ReaderPage>>> spreads = parseDoublePaged(json);
		// Four pages must pair as page 1 alone, pages 2 and 3 together, and page 4 alone, giving
		// spread sizes 1, 2 and 1.
		assertEquals(3, spreads.size());
		assertEquals(1, spreads.get(0).size());
		assertEquals(2, spreads.get(1).size());
		assertEquals(1, spreads.get(2).size());
		ReaderPage advert = spreads.get(1).get(0).get(0), generic = spreads.get(1).get(1).get(0);
		// The non-URL pdf must mark its page as an advert with an empty pdfUrl. The generic
		// page.pdf must take its identifier from its folder, here 12.pdf.
		assertTrue(advert.isAdvert);
		assertEquals("", advert.pdfUrl);
		assertEquals("12.pdf", generic.pageIdentifier);
		assertEquals("img3", generic.preview);
	}

	@Test
	public void keepsTheGroupHeldForPairingWhenTheLastGroupHasNoPages() throws Exception {
		// After pages 1 and 2 comes an empty group. Page 2 is held waiting for a partner, and the
		// empty last group must not drop it, so it ends as a spread of its own.
		String json = "{\"pageGroups\":[" + group("http://h/e/1.pdf", "1") + "," + group("http://h/e/2.pdf", "2") + ",{\"pages\":[]}]}";
		ArrayList<ArrayList<ArrayList<ReaderPage>>> spreads = parseDoublePaged(json);
		assertEquals(2, spreads.size());
		assertEquals("2", spreads.get(1).get(0).get(0).pageNum);
	}
}
