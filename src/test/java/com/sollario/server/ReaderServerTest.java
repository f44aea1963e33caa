package com.sollario.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sollario.readersdk.R;
import com.sollario.readersdk.components.downloads.parsers.EditionsParser;
import com.sollario.readersdk.components.downloads.parsers.PopoverParser;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.readertools.xml.atex.PS_AtexHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class ReaderServerTest {

	@Test
	public void theAppsUrlSettingsReachTheServerAndItsAnswersParse() throws Exception {
		ReaderServer.start();
		Application app = RuntimeEnvironment.getApplication();
		String pub = app.getString(R.string.publicationGuid);

		List<EditionStub> editions = EditionsParser.parse(get(app.getString(R.string.urls_getEditions) + pub), pub);
		assertEquals(3, editions.size());
		String eid = editions.get(0).mEditionGuid;
		assertEquals("4", editions.get(0).mPageCount);

		String atexUrl = app.getString(R.string.urls_reader_atex).replace("{EGUID}", eid).replace("{PNUM}", "1").replace("{CACHE_BUSTER}", "7");
		ArrayList<PS_AtexHandler.AtexObject> atex = new PS_AtexHandler(eid, "", "p1", "").parse(get(atexUrl));
		assertEquals("LINK", atex.get(0).type);

		String root = app.getString(R.string.dns_root);
		List<String> assets = PopoverParser.parseAssetsList(get(root + app.getString(R.string.urls_readerPopover_assets).replace("{EDITION_GUID}", eid)));
		String itemUrl = ReaderServer.BASE + "popovers/item.aspx?eid=" + eid + "&pnum=1";
		assertEquals("Harbour bridge reopens after repairs", PopoverParser.parsePopover(get(itemUrl)).headline);

		Set<String> names = new HashSet<>();
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(fetch(app.getString(R.string.urls_editionZip)
				.replace("{EGUID}", eid).replace("{PUBGUID}", pub).replace("{APP_ID}", app.getString(R.string.appId)).replace("{PLATFORMID}", "3"), null)));
		for (ZipEntry e; (e = zip.getNextEntry()) != null; )
			names.add(e.getName());
		assertTrue(names.contains(ReaderServer.md5(atexUrl.replace("&cacheBuster=7", ""))));
		assertTrue(names.contains(ReaderServer.md5(itemUrl)));
		assertTrue(names.contains(ReaderServer.md5(assets.get(0))));
		assertTrue(names.contains(ReaderServer.md5(app.getString(R.string.urls_getImage) + "h=200&eid=" + eid + "&pnum=4&pguid=" + pub)));
	}

	private static String get(String url) throws Exception {
		return new String(fetch(url, null), StandardCharsets.UTF_8);
	}

	private static byte[] fetch(String url, String range) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (range != null)
			c.setRequestProperty("Range", range);
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int r; (r = in.read(buf)) > 0; )
				out.write(buf, 0, r);
			return out.toByteArray();
		}
	}
}
