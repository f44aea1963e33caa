package com.sollario.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.android.volley.Cache;
import com.android.volley.VolleyError;
import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.PS_HttpRetriever;
import com.sollario.httputils.PS_HttpRetrieverV2;
import com.sollario.httputils.PS_HttpRetrieverV25;
import com.sollario.httputils.filemanager.PS_UnZipper;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.AssetDownloader;
import com.sollario.readersdk.components.downloads.DownloadErrorHolder;
import com.sollario.readersdk.components.downloads.DownloadImageTask;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.downloads.parsers.EditionsParser;
import com.sollario.readersdk.components.downloads.parsers.PopoverListParser;
import com.sollario.readersdk.components.downloads.parsers.PopoverParser;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.PopoverStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.readertools.xml.PS_XmlParser;
import com.sollario.readersdk.readertools.xml.atex.PS_AtexHandler;
import com.sollario.readersdk.readertools.xml.links.PS_Link;
import com.sollario.readersdk.readertools.xml.searchresults.PS_SearchResult;
import com.sollario.readersdk.readertools.xml.searchresults.PS_SearchResults;
import com.sollario.readersdk.utils.StaticUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ReaderServerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void eachKindOfAnswerComesThroughTheSdksDownloadCode() throws Exception {
		ReaderServer.start();
		RequestQueueSingleton.getInstance().initaliseMeOnce(app, app.getCacheDir().getPath());
		String pub = app.getString(R.string.publicationGuid), root = app.getString(R.string.dns_root);

		List<EditionStub> editions = EditionsParser.parse(volley(app.getString(R.string.urls_getEditions) + pub), pub);
		assertEquals(3, editions.size());
		String eid = editions.get(0).mEditionGuid;
		String pages = volley(app.getString(R.string.urls_editionPages).replace("{APP_ID}", "1").replace("{EGUID}", eid).replace("{PLATFORMID}", "3"));
		String pdfUrl = new JSONObject(pages).getJSONArray("pageGroups").getJSONObject(0).getJSONArray("pages").getJSONObject(0).getString("pdf");
		assertEquals("Front page", new JSONObject(volley(app.getString(R.string.urls_editioncontents) + eid)).getJSONArray("contents").getJSONObject(0).getString("name"));
		String atexUrl = app.getString(R.string.urls_reader_atex).replace("{EGUID}", eid).replace("{PNUM}", "1").replace("{CACHE_BUSTER}", "7");
		ArrayList<PS_AtexHandler.AtexObject> atex = new PS_AtexHandler(eid, "", "p1", "").parse(volley(atexUrl));
		assertEquals("LINK", atex.get(0).type);

		String assetsUrl = root + app.getString(R.string.urls_readerPopover_assets).replace("{EDITION_GUID}", eid);
		String listUrl = root + app.getString(R.string.urls_readerPopovers).replace("{EDITION_GUID}", eid);
		List<String> assets = PopoverParser.parseAssetsList(feed(assetsUrl));
		List<PopoverStub> popovers = PopoverListParser.parsePopoverList(feed(listUrl));
		assertEquals("Harbour bridge reopens after repairs", PopoverParser.parsePopover(feed(popovers.get(0).url)).headline);

		PS_SearchResults search = new PS_XmlParser().parseSearchResultsResponse(search(app.getString(R.string.urls_search) + "q=harbour&eid=" + eid + "&t=p&s=epa&p=0&rp=0&f=360&sm=month"));
		assertEquals(3, search.count);
		PS_SearchResult third = (PS_SearchResult) search.results.get(2);
		assertEquals(editions.get(2).mEditionGuid + " 1", third.eid + " " + third.pnum);
		assertTrue(third.summary, third.summary.contains("to the &lt;b&gt;harbour&lt;/b&gt;. The plan"));
		HashMap links = new PS_XmlParser().parseLinksResponse(text(app.getString(R.string.urls_links) + eid), 1);
		HashMap videos = new PS_XmlParser().parseLinksResponse(text(app.getString(R.string.urls_videos) + eid), 2);
		assertEquals(2, links.size());
		PS_Link vimeo = (PS_Link) ((List) videos.get(4)).get(0);
		String vimeoThumb = new JSONArray(text(app.getString(R.string.urls_vimeo_api) + vimeo.url.substring(vimeo.url.lastIndexOf('/') + 1) + ".json")).getJSONObject(0).getString("thumbnail_large");
		assertEquals(180, image(vimeoThumb).getHeight());
		assertEquals(200, image(app.getString(R.string.urls_getImage) + "h=200&eid=" + eid + "&pnum=1&pguid=" + pub).getHeight());

		// a page PDF resumed after a 300-byte part on disk: only the rest is fetched (Range), and the edition zip unpacked
		File folder = new File(app.getFilesDir(), "pdfs/" + pub + "/" + eid);
		byte[] pdf = Files.readAllBytes(new File("stubs/server-data/" + eid + "/1.pdf").toPath());
		folder.mkdirs();
		try (FileOutputStream part = new FileOutputStream(new File(folder, "page1"))) {
			part.write(new byte[300]);
		}
		assertEquals("finished", asset(pub, eid, "page1", true, pdfUrl));
		Arrays.fill(pdf, 0, 300, (byte) 0);
		assertArrayEquals(pdf, Files.readAllBytes(new File(folder, "page1").toPath()));
		assertEquals("finished", asset(pub, eid, "edition.zip", false, app.getString(R.string.urls_editionZip).replace("{EGUID}", eid).replace("{PUBGUID}", pub).replace("{APP_ID}", "1").replace("{PLATFORMID}", "3")));
		new PS_UnZipper(new File(folder, "edition.zip").getPath(), "", folder.getPath(), new PS_UnZipper.PS_UnZipListener() {
			public void unZipError(Exception e) { throw new AssertionError(e); }
			public void setTotal(int total) {}
			public void setCurrent(int current) {}
			public void finishedSuccessfully() {}
			public void progressBarUpdate(int i) {}
			public void progressBarMax(int i) {}
		}).unzip();
		for (String url : new String[] { pdfUrl, atexUrl.replace("&cacheBuster=7", ""), listUrl, popovers.get(0).url, assets.get(0) })
			assertTrue(url, new File(folder, StaticUtils.makeMd5(url)).isFile());

		AtomicReference<Object> shortUrl = new AtomicReference<>();
		ReaderManager.shortenUrl(app, new JSONObject().put("longUrl", ReaderServer.BASE + "launch.aspx?eid=" + eid + "&pnum=2"), new Listeners.RegFinishedListener() {
			public void onFinished(JSONObject json) { shortUrl.set(json.optString("id")); }
			public void onErrored(VolleyError error) { shortUrl.set(error); }
		});
		assertTrue(text((String) await(shortUrl)).contains("Library opens its new reading room"));
	}

	private String volley(String url) throws Exception {
		AtomicReference<Object> r = new AtomicReference<>();
		RequestQueueSingleton.getInstance().download(app, url, false, new RequestQueueSingleton.DownloadListener() {
			public void onAddedToDownloadQueue() {}
			public void onSuccess(String u, boolean fromCache, Cache.Entry e) { r.set(new String(e.data, StandardCharsets.UTF_8)); }
			public void onFailure(String u, DownloadErrorHolder.DownloadError e, int status) { r.set(e); }
		});
		return (String) await(r);
	}

	private String feed(String url) throws Exception {
		AtomicReference<Object> r = new AtomicReference<>();
		new PS_HttpRetrieverV25(app, url, "feeds", true, new PS_HttpRetrieverV25.HttpRetrieverListenerV25() {
			public void cancelled() { r.set("cancelled"); }
			public void failed(DownloaderException e) { r.set(e); }
			public void finished(String result, boolean fromFile) { r.set(result); }
		}).execute();
		return (String) await(r);
	}

	private String search(String url) throws Exception {
		AtomicReference<Object> r = new AtomicReference<>();
		new PS_HttpRetrieverV2(app, url, new PS_HttpRetrieverV2.HttpRetrieverListenerV2() {
			public void cancelled() { r.set("cancelled"); }
			public void failed(DownloaderException e) { r.set(e); }
			public void finished(String result) { r.set(result); }
		}).execute();
		return (String) await(r);
	}

	private String text(String url) throws Exception {
		AtomicReference<Object> r = new AtomicReference<>();
		new PS_HttpRetriever(app, url, new PS_HttpRetriever.HttpRetrieverListener() {
			public void finished(String result) { r.set(result); }
			public void cancelled() { r.set(new Exception("cancelled")); }
		}).execute();
		return (String) await(r);
	}

	private Bitmap image(String url) throws Exception {
		AtomicReference<Object> r = new AtomicReference<>();
		new DownloadImageTask(bitmap -> r.set(bitmap != null ? bitmap : "no bitmap")).execute(url);
		return (Bitmap) await(r);
	}

	private String asset(String pub, String eid, String pid, boolean resume, String url) throws Exception {
		AtomicReference<Object> r = new AtomicReference<>();
		new AssetDownloader(pub, eid, pid, app, new Listeners.ProgressListener() {
			public void finished() { r.set("finished"); }
			public void interupted() { r.set("interupted"); }
			public void updateProgress(Integer progress) {}
		}) {{ resumeSupported = resume; }}.execute(url);
		return (String) await(r);
	}

	private static Object await(AtomicReference<Object> r) throws InterruptedException {
		for (int i = 0; i < 1000 && r.get() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return r.get();
	}
}
