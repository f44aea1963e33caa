/*
 * Fetches link and video hotspot data for an edition and draws it onto the pages of the PDF shown
 * in a PDFViewCtrl as annotations. init downloads the links feed and then the videos feed, merges
 * them per page into objectMap, and calls start, which marks the loader ready. Pages announced
 * through pageReady are queued, and processNextPage handles them one at a time under the document
 * lock, reposting itself through a Handler until the queue is empty. Plain links are inserted
 * directly, while Vimeo and YouTube entries first download a thumbnail and are inserted later from
 * the download callbacks. destroy stops further work and detaches the document.
 */
package com.sollario.readersdk.readertools.atex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;

import com.sollario.httputils.PS_HttpRetriever;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.downloads.DownloadImageTask;
import com.sollario.readersdk.readertools.xml.PS_XmlParser;
import com.sollario.readersdk.readertools.xml.links.PS_Link;
import com.sollario.readersdk.utils.StaticUtils;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Action;
import com.soldebex.pdf.Annot.BorderStyle;
import com.soldebex.pdf.ColorPt;
import com.soldebex.pdf.Element;
import com.soldebex.pdf.ElementBuilder;
import com.soldebex.pdf.ElementWriter;
import com.soldebex.pdf.Image;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.Page;
import com.soldebex.pdf.Rect;
import com.soldebex.pdf.annots.Circle;
import com.soldebex.pdf.annots.Link;
import com.soldebex.pdf.annots.RubberStamp;
import com.soldebex.pdf.annots.Square;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class PS_LinkLoader {

    /**
     * Base URLs for the links and videos feeds; init appends the edition id to each.
     */
    protected String LINK_URL;
    protected String VIDEO_URL;

    /**
     * Thumbnail and API templates whose <insert> token is replaced by the video id before use.
     */
    protected String youTubeLink;
    protected String youTubeLinkHD;
    protected String vimeoAPI;

    /**
     * Passed to parseLinksResponse alongside the matching feed: 1 with the links feed and 2 with
     * the videos feed.
     */
    protected int TYPE_LINK = 1;
    protected int TYPE_VIDEO = 2;

    /**
     * Set by destroy; once it is true, feed callbacks, queued pages and insertLink stop adding
     * anything.
     */
    protected boolean isFinished = false;

    /**
     * Page numbers waiting to be processed, in the order pageReady received them; duplicates are
     * not filtered out.
     */
    private ArrayList pageQueue = new ArrayList();
    /**
     * Prevents a second page from starting while one is being handled; isReady becomes true only
     * after both feeds are parsed.
     */
    private boolean isRunning = false;
    protected boolean isReady = false;
    protected Context context;
    protected String eid;
    protected PDFViewCtrl mPDFView;
    protected PDFDoc doc;
    protected int pageCount;
    /**
     * Maps each page number from 1 to pageCount to a list of PS_Link objects, links first and then
     * videos; it stays null until the videos feed arrives.
     */
    protected HashMap objectMap;
    protected String customColour;
    protected String customTransparency;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the loader.
     */
    protected Handler mHandler;

    @SuppressLint("ResourceType")
    public PS_LinkLoader(Context context, String eid, PDFViewCtrl mPDFView, int pageCount) {
        this.context = context;
        LINK_URL = context.getString(R.string.urls_links);
        VIDEO_URL = context.getString(R.string.urls_videos);
        youTubeLink = context.getString(R.string.urls_youtube_thumb) + "<insert>/mqdefault.jpg";
        youTubeLinkHD = context.getString(R.string.urls_youtube_thumb) + "<insert>/maxresdefault.jpg";
        vimeoAPI = context.getString(R.string.urls_vimeo_api) + "<insert>.json";
        this.eid = eid;
        this.mPDFView = mPDFView;
        this.doc = mPDFView.getDoc();
        this.pageCount = pageCount;
        // Kept as a string so insertLink can parse it with Color.parseColor; a black value means
        // each link's own colours are used.
        this.customColour = context.getString(R.color.reader_customLinkColour);
        this.customTransparency = context.getString(R.string.reader_customTransparency);
        this.mHandler = new Handler();
        // Starts the feed downloads immediately, so network work is already under way when the
        // constructor returns.
        init();
    }

    /**
     * Takes the text after the last slash; for example, a URL ending in /12345 yields 12345.
     */
    private String getVimeoId(String url){
        String[] split = url.split("/");
        return split[split.length-1];
    }

    private String getYoutubeId(String url){
        return StaticUtils.getYoutubeId(url);
    }

    /**
     * Wraps insertLink in the document lock for callers outside processNextPage's locked loop,
     * such as the thumbnail callbacks. doc is copied to a local first, so a destroy in between
     * cannot make the lock and unlock calls see different values.
     */
    private void insertLinkLocked(PS_Link link, Page page, Bitmap bitmap) {
        PDFDoc d = doc;
        if (d == null) {
            return;
        }
        try {
            d.lock();
            try {
                insertLink(link, page, bitmap);
            } finally {
                d.unlock();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overlays two bitmaps and returns a single one
     * @return bitmap
     */
    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        // The result has bmp1's size and config. bmp2 is centred using integer division, so a
        // 180x80 base with a 40x30 icon places the icon at (70, 25).
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, (canvas.getWidth() - bmp2.getWidth()) / 2, (canvas.getHeight() - bmp2.getHeight()) / 2, null);
        return bmOverlay;
    }

    public void destroy(){
        // Clearing doc makes insertLinkLocked return early for any download that finishes after
        // this point.
        isFinished = true;
        this.doc = null;
    }

    /**
     * Gets the colour object
     * @return colour
     */
    protected ColorPt getColor(String colour) {
        try {
            // Left-pads with zeros to six digits, so FF becomes 0000FF, which parses to blue 255
            // and yields (0, 0, 1.0).
            while (colour.length() < 6) {
                colour = "0" + colour;
            }

            int col = Color.parseColor("#" + colour);
            double r = Color.red(col);
            double g = Color.green(col);
            double b = Color.blue(col);

            // Scales each 0-255 channel into the 0-1 range passed to ColorPt; for example, 128
            // becomes about 0.502.
            double rd = r / 255;
            double gd = g / 255;
            double bd = b / 255;

            return new ColorPt(rd, gd, bd);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when parsing fails, including for a null colour; insertLink then passes the null
        // on to the annotation colour setters.
        return null;
    }

    protected void init(){

        // The links feed is requested first, and the videos request is made only inside its
        // success callback, so the two run in sequence.
        new PS_HttpRetriever(context, LINK_URL + eid, new PS_HttpRetriever.HttpRetrieverListener() {
            @Override
            public void finished(String result) {
                // After destroy, the links result is ignored and the videos request never starts.
                if(!isFinished) {
                    final PS_XmlParser parser = new PS_XmlParser();
                    final HashMap linksResponse = parser.parseLinksResponse(result, TYPE_LINK);

                    new PS_HttpRetriever(context, VIDEO_URL + eid, new PS_HttpRetriever.HttpRetrieverListener() {
                        @Override
                        public void finished(String result) {
                            HashMap vidsResponse = parser.parseLinksResponse(result, TYPE_VIDEO);
                            objectMap = new HashMap();
                            // Every page from 1 to pageCount gets an entry, even if it is an empty
                            // list, keyed by a boxed Integer so processNextPage can find it with
                            // the page number it dequeues.
                            for (int i = 1; i <= pageCount; i++) {
                                ArrayList pageObjects = new ArrayList();
                                objectMap.put(i, pageObjects);
                                if (linksResponse.get(i) != null) {
                                    ArrayList list = (ArrayList) linksResponse.get(i);
                                    for (int k = 0; k < list.size(); k++) {
                                        PS_Link link = (PS_Link) list.get(k);
                                        pageObjects.add(link);
                                    }
                                }
                                if (vidsResponse.get(i) != null) {
                                    ArrayList list = (ArrayList) vidsResponse.get(i);
                                    for (int k = 0; k < list.size(); k++) {
                                        PS_Link vid = (PS_Link) list.get(k);
                                        pageObjects.add(vid);
                                    }
                                }
                            }
                            // Reached only after both feeds succeed; if either request is
                            // cancelled, start is never called and queued pages are never
                            // processed.
                            start();
                        }

                        @Override
                        public void cancelled() {

                        }
                    }).execute();
                }
            }

            @Override
            public void cancelled() {

            }
        }).execute();
    }

    /**
     * Inserts a square or circle link, or creates a video link with thumbnail
     */
    protected void insertLink(PS_Link link, Page page, Bitmap bitmap){

        if(!isFinished) {

            try {

                double pageWidth = page.getPageWidth();
                double pageHeight = page.getPageHeight();
                Rect newRect = null;
                double x = link.x;
                double left = x;
                //reversed, start bottom for correct positioning
                double top = 100 - ((link.y + link.h));
                double right = x + link.w;
                double bottom = (100 - link.y);

                // Converts percentages of the page into points. On a 600x800 page, x=10, y=20,
                // w=30, h=10 gives left 60, right 240, top 560 and bottom 640.
                double toPointX = pageWidth / 100;
                double toPointY = pageHeight / 100;

                left = left * toPointX;
                top = top * toPointY;
                right = right * toPointX;
                bottom = bottom * toPointY;

                // Size in points, 180 by 80 in the example above; it sets the thumbnail's pixel
                // size and the image element's size.
                double width = toPointX * link.w;
                double height = toPointY * link.h;

                newRect = new Rect(left, top, right, bottom);


                //Force the embedded image around 5 points larger and scale the bitmap relative to it
                Rect videoRect = new Rect(left - 5, top - 5, right + 5, bottom + 5);

                // Every entry type gets a URI link over the enlarged rect with a zero-width
                // border; it is pushed onto the page after any square, circle or stamp.
                Link annot = Link.create(doc, videoRect, Action.createURI(doc, link.url));
                BorderStyle bStyle = annot.getBorderStyle();
                bStyle.setWidth(0D);
                annot.setBorderStyle(bStyle);

                if (link.isVideo) {

                    // A missing thumbnail or a zero-size rect skips the stamp, leaving only the
                    // link annotation.
                    if (bitmap != null && height != 0 && width != 0) {

                        //Scale to a bitmap to the EXACT size as the rect area
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (width), (int) (height), true);

                        // The play icon is decoded at its own size and centred over the thumbnail
                        // without scaling.
                        Bitmap playBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ps_youtube_play_small);

                        //Overlays the YT icon that is an unknown size
                        scaledBitmap = overlay(scaledBitmap, playBitmap);

                        //Create PDFNet image from scaled bitmap
                        Image image = Image.create(doc, scaledBitmap);

                        ElementBuilder builder = new ElementBuilder();
                        ElementWriter writer = new ElementWriter();

                        //Create the element to embed the image in a rect the exact size of the image
                        Element element = builder.createImage(image, left - 5, top - 5, width, height);

                        writer.begin(page);
                        writer.writeElement(element);

                        // The stamp's appearance is the content written above, returned by
                        // writer.end; the writer and builder are destroyed only after that.
                        RubberStamp stamp = RubberStamp.create(doc, videoRect);

                        stamp.setAppearance(writer.end());
                        writer.destroy();
                        builder.destroy();
                        page.annotPushBack(stamp);

                    }

                } else if (link.isRect) {

                    Square sq = Square.create(doc, newRect);
                    ColorPt colourTransparent;
                    ColorPt borderColour;
                    // The link's own colours are used only when the configured custom colour is
                    // black. Any other setting draws the fill and border in that colour.
                    if (Color.parseColor(customColour) == Color.BLACK) {
                        colourTransparent = getColor(link.color);
                        borderColour = getColor(link.borderColor);
                    } else {
                        // substring(1) drops the leading '#' that Color.parseColor above required,
                        // because getColor adds its own.
                        colourTransparent = getColor(customColour.substring(1));
                        borderColour = getColor(customColour.substring(1));
                    }
                    if (link.showBorder) {
                        // The border colour is set only when the link asks for a border, but the
                        // interior is always filled.
                        sq.setColor(borderColour, 3);
                    }
                    sq.setInteriorColor(colourTransparent, 3);
                    // A non-empty configured transparency replaces each link's own tran value and
                    // must parse as a double.
                    sq.setOpacity(!customTransparency.equalsIgnoreCase("") ? Double.parseDouble(customTransparency) : link.tran);
                    page.annotPushBack(sq);

                } else {

                    // Any entry that is neither a video nor a rectangle is drawn as a circle
                    // annotation in the same rect.
                    Circle cir = Circle.create(doc, newRect);
                    ColorPt colourTransparent;
                    ColorPt borderColour;
                    if (Color.parseColor(customColour) == Color.BLACK) {
                        colourTransparent = getColor(link.color);
                        borderColour = getColor(link.borderColor);
                    } else {
                        colourTransparent = getColor(customColour.substring(1));
                        borderColour = getColor(customColour.substring(1));
                    }
                    if (link.showBorder) {
                        cir.setColor(borderColour, 3);
                    }
                    cir.setInteriorColor(colourTransparent, 3);
                    cir.setOpacity(!customTransparency.equalsIgnoreCase("") ? Double.parseDouble(customTransparency) : link.tran);
                    page.annotPushBack(cir);

                }

                page.annotPushBack(annot);
            } catch (PDFNetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Advertises to this class when a new page is ready to modify
     */
    public void pageReady(int page){
        // Pages can be queued before the feeds arrive; start drains them once isReady is set.
        if(!isFinished) {
            pageQueue.add(page);
            if(isReady && !isRunning && !isFinished){
                processNextPage();
            }
        }
    }

    /**
     * Handles one queued page per call, then posts itself to the Handler so the next page runs in
     * a later message rather than recursively.
     */
    protected synchronized void processNextPage(){
        if(isReady && !isRunning && !isFinished && pageQueue.size() > 0) {
            isRunning = true;
            // remove(0) takes the oldest entry, so pages are handled in arrival order.
            final int page = (Integer) pageQueue.remove(0);

            // Pages outside 1..pageCount have no entry and are skipped without touching the
            // document.
            if (objectMap.get(page) != null) {
                try {
                    if (doc != null) {
                        // The document is locked while this loop runs. Vimeo and YouTube
                        // insertions happen later in download callbacks, which lock it again.
                        doc.lock();
                        Page p = doc.getPage(page);
                        ArrayList pageObjects = (ArrayList) objectMap.get(page);

                        for (int k = 0; k < pageObjects.size(); k++) {
                            final PS_Link link = (PS_Link) pageObjects.get(k);

                            // Vimeo entries need two requests, first the API JSON for the
                            // thumbnail URL and then the image itself, before the link is
                            // inserted.
                            if (link.isVimeo) {
                                String vimeoId = getVimeoId(link.url);
                                String vimeoUrl = vimeoAPI.replace("<insert>", vimeoId);
                                // Without a connection nothing is inserted for this video entry,
                                // not even its link annotation.
                                if (StaticUtils.isConnected(context)) {
                                    PS_HttpRetriever vimeoRetriever = new PS_HttpRetriever(context, vimeoUrl, new PS_HttpRetriever.HttpRetrieverListener() {
                                        @Override
                                        public void finished(String result) {
                                            try {
                                                JSONArray arr = new JSONArray(result);
                                                // Only the first object of the returned array is
                                                // read, and its thumbnail_large field is the image
                                                // to download.
                                                JSONObject obj = arr.getJSONObject(0);
                                                String thumbUrl = obj.getString("thumbnail_large");

                                                DownloadImageTask task = new DownloadImageTask(new DownloadImageTask.BitmapDownloadedListener() {
                                                    @Override
                                                    public void finished(Bitmap bitmap) {
                                                        // Runs after this page's loop has unlocked the
                                                        // document, so it takes the lock itself through
                                                        // insertLinkLocked.
                                                        insertLinkLocked(link, p, bitmap);
                                                    }
                                                });
                                                task.execute(thumbUrl);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void cancelled() {

                                        }
                                    });
                                    vimeoRetriever.execute();
                                }

                            } else if (link.isYoutube) {
                                String youtubeId = getYoutubeId(link.url);
                                // Uses the standard-quality thumbnail template with the extracted
                                // id substituted.
                                String youtubeUrl = youTubeLink.replace("<insert>", youtubeId);
                                if (StaticUtils.isConnected(context)) {
                                    DownloadImageTask task = new DownloadImageTask(new DownloadImageTask.BitmapDownloadedListener() {
                                        @Override
                                        public void finished(Bitmap bitmap) {
                                            insertLinkLocked(link, p, bitmap);
                                        }
                                    });
                                    task.execute(youtubeUrl);
                                }
                            } else {
                                // Plain links are inserted synchronously while the lock taken
                                // above is still held.
                                insertLink(link, p, null);
                            }
                        }

                        doc.unlock();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cleared before posting so that the posted call passes the isRunning check; pending
            // thumbnail callbacks do not depend on this flag.
            isRunning = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    processNextPage();
                }
            });
        }
    }

    protected void start(){
        // Setting isReady before calling processNextPage lets pages queued earlier through
        // pageReady start draining.
        isReady = true;
        processNextPage();
    }


}
