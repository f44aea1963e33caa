/*
 * Adds clickable overlays, described by AtexObject lists, to the pages of a PDFDoc. load stores a
 * page's list, and processList, on a new thread, queues every object and fetches a bitmap for the
 * image-backed types. Once every object in the list is ready, renderPage moves the page queue into
 * the shared objectRenderQueue. tryRenderObject drains that queue under the document lock, and
 * renderObject writes a link plus an optional stamp or square for each object. When the queue
 * empties, the viewer is refreshed and renderingFinishedListener is called; cancel stops further
 * work.
 */
package com.sollario.readersdk.readertools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.readertools.xml.atex.PS_AtexHandler;
import com.sollario.readersdk.readertools.xml.atex.PS_AtexHandler.AtexObject;
import com.soldebex.common.Matrix2D;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Action;
import com.soldebex.pdf.Annot;
import com.soldebex.pdf.ColorPt;
import com.soldebex.pdf.Element;
import com.soldebex.pdf.ElementBuilder;
import com.soldebex.pdf.ElementWriter;
import com.soldebex.pdf.Image;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.Page;
import com.soldebex.pdf.Rect;
import com.soldebex.pdf.annots.Link;
import com.soldebex.pdf.annots.Markup;
import com.soldebex.pdf.annots.RubberStamp;
import com.soldebex.pdf.annots.Square;
import com.soldebex.sdf.Obj;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class InfinityReader_AtexLoader {
    public PDFViewCtrl viewCtrl;
    /**
     * Page number used by load, and read again by processList's thread and the retriever callbacks
     * when they run; it is not copied at load time.
     */
    public int pnum;
    /**
     * Used for ad-serve bookkeeping and for lock retries, so it must be non-null before rendering
     * starts.
     */
    public Handler handler;
    public String customColour = "#000000";
    public String customTransparency = "";
    public Listeners.RenderingFinishedListener renderingFinishedListener;
    public PDFDoc doc;
    public Context context;
    /**
     * Set only by cancel. Once it is true, processList and renderObject skip their work, and
     * tryRenderObject takes its empty-queue branch, which still calls renderingFinishedListener.
     */
    protected boolean isFinished = false;
    /**
     * True from the first object taken off the queue until the queue drains, so viewCtrl.update()
     * runs once per drained batch.
     */
    protected boolean renderInProgress = false;
    protected SparseArray objectQueues = new SparseArray();
    /**
     * Per-page ArrayList of objects whose annotations were written, filled on the handler's
     * thread.
     */
    protected SparseArray adServeList = new SparseArray();

    protected SparseArray objectMap = new SparseArray();
    protected SparseBooleanArray renderFlags = new SparseBooleanArray();

    /**
     * Decoded bitmaps keyed by bitmap file path, so an image used more than once is decoded only
     * once per loader.
     */
    protected HashMap atexBitmaps = new HashMap();
    /**
     * A single FIFO shared by all pages; renderPage fills it and tryRenderObject empties it.
     */
    protected LinkedList objectRenderQueue = new LinkedList();

    public InfinityReader_AtexLoader() {
    }

    /**
     * Nulling doc makes tryRenderObject stop after the current object, and nulling viewCtrl skips
     * the final update().
     */
    public void cancel() {
        isFinished = true;
        viewCtrl = null;
        doc = null;
    }

    /**
     * Builds a form object that holds only img, drawn with an identity matrix at full fill
     * opacity, for use as a RubberStamp appearance. The BBox is copied from the written element so
     * the form's extent matches it. Returns null when doc is null or the library throws.
     */
    protected static Obj CreateImageAppearance(PDFDoc doc, Image img) {
        try {
            if (doc != null) {
                ElementBuilder eb = new ElementBuilder();
                ElementWriter ew = new ElementWriter();
                ew.begin(doc);
                Element element = eb.createImage(img, new Matrix2D());
                Rect select_rect = element.getBBox();
                com.soldebex.pdf.GState gs = element.getGState();
                gs.setFillOpacity(1.0f);
                ew.writeElement(element);
                Obj form_obj = ew.end();
                ew.destroy();
                eb.destroy();
                form_obj.putRect("BBox", select_rect.getX1(), select_rect.getY1(),
                        select_rect.getX2(), select_rect.getY2());
                form_obj.putName("Subtype", "Form");
                return form_obj;
            }
        } catch (PDFNetException e) {
            if (e != null)
                e.printStackTrace();
        }
        return null;
    }

    /**
     * Works on a mutable ARGB_8888 copy so that transparency can be written. Only pixels exactly
     * equal to colorToReplace become transparent; near matches are kept.
     */
    protected static Bitmap eraseBG(
            Bitmap src, int colorToReplace) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap dest = src.copy(Bitmap.Config.ARGB_8888, true);
        dest.setHasAlpha(true);
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == colorToReplace) {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        dest.setPixels(pixels, 0, width, 0, 0, width, height);
        return dest;
    }

    protected static String getFileName(PS_AtexHandler.AtexObject object) {
        // With source "s", file "abc1" and fileExt "png" the result is s/a/b/abc1.png, with the
        // first two characters of file used as folders. file needs at least two characters, or
        // charAt throws.
        return object.source + "/" + object.file.charAt(0) + "/" + object.file.charAt(1) + "/" + object.file + "." + object.fileExt;
    }

    public static void onAtexObjectServed(Context context, AtexObject object) {
        if (object.isAdvert && (object.pubName.contains("App - ") || object.pubName.contains("app - "))) {
            String pubName = object.pubName.replace(object.pubName.contains("App - ") ? "App - " : "app - ", "");
        }
    }

    /**
     * Returns a ColorPt with components in 0..1. It is a fixed dark red when the use_red_links
     * resource is "yes", whatever color is passed, and null for a null or unparsable color.
     */
    protected ColorPt getColor(String color) {
        try {
            if (context != null && context.getString(R.string.use_red_links).equalsIgnoreCase("yes"))
                return new ColorPt(0.7, 0, 0);

            if (color == null)
                return null;

            // Short values are left-padded to six digits before the '#' is added: "ff00" becomes
            // #00ff00, which gives red 0, green 255/255 = 1 and blue 0.
            while (color.length() < 6) {
                color = "0" + color;
            }
            if (!color.startsWith("#"))
                color = "#" + color;

            int calc = Color.parseColor(color);

            double red = Color.red(calc);
            double green = Color.green(calc);
            double blue = Color.blue(calc);

            double runRed = ((red / 255));
            double runGreen = ((green / 255));
            double runBlue = ((blue / 255));

            return new ColorPt(runRed, runGreen, runBlue);

        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * doc, context and handler should be set, and pnum should hold this list's page, before
     * calling; any list already stored for pnum is replaced.
     */
    public void load(final List list) {
        objectMap.put(pnum, list);
        processList();
    }

    protected void processList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isFinished && doc != null && objectMap.get(pnum) != null) {
                        renderFlags.put(pnum, true);
                        final List list = (List) objectMap.get(pnum);
                        // A fresh queue replaces any earlier one for this page. Objects are added
                        // as the loop runs, so a renderPage call during the loop moves only those
                        // already added.
                        objectQueues.put(pnum, new LinkedList());
                        LinkedList pageRenderQueue = ((LinkedList) objectQueues.get(pnum));

                        for (final AtexObject object : (List<AtexObject>) list) {
                            pageRenderQueue.add(object);
                            // These four types need a bitmap and become ready only when the
                            // asynchronous retriever reports back; every other type is ready at
                            // once.
                            if (object.type.equals("OVIDEO") || object.type.equals("OGALLERY") || object.type.equals("OLINK") || object.type.equals("IMAGE")) {
                                final String imagePath = getFileName(object);
                                new PS_AtexBitmapRetriever(context, imagePath, object.fileExt, new PS_AtexBitmapRetriever.AtexBitmapRetrieverListener() {
                                    @Override
                                    public void finished(String fileName) {
                                        object.pnum = pnum;
                                        object.bitmapFile = fileName;
                                        object.readyToRender = true;

                                        // The page renders only when every object in the list is
                                        // ready. The check runs each time an object turns ready,
                                        // so the last one to finish triggers renderPage.
                                        boolean readyToRender = true;
                                        for (AtexObject a : (List<AtexObject>) list) {
                                            if (!a.readyToRender) {
                                                readyToRender = false;
                                                break;
                                            }
                                        }

                                        if (readyToRender) {
                                            renderPage(pnum);
                                        }
                                    }

                                    @Override
                                    public void cancelled() {
                                        // A failed image must not hold back the page: the object
                                        // counts as ready without a bitmap (the retriever may
                                        // report a failure twice).
                                        if (!object.readyToRender)
                                            finished(null);
                                    }
                                }).execute();
                            } else {
                                object.pnum = pnum;
                                object.readyToRender = true;

                                boolean readyToRender = true;
                                for (AtexObject a : (List<AtexObject>) list) {
                                    if (!a.readyToRender) {
                                        readyToRender = false;
                                        break;
                                    }
                                }

                                if (readyToRender) {
                                    renderPage(pnum);
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    if (e != null)
                        e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Needs object.pnum, and object.bitmapFile for OVIDEO, OGALLERY and OLINK; IMAGE objects and
     * other types get only the link. Every exception is caught and printed here, so the caller's
     * unlock is still reached.
     */
    protected void renderObject(final AtexObject object) {
        if (!isFinished && doc != null) {
            try {
                Page page = doc.getPage(object.pnum);
                if (page != null) {
                    double pHeight = page.getPageHeight();
                    double pWidth = page.getPageWidth();

                    double actualX = object.xpos;
                    // ypos is measured in percent from the top, while page y grows upward, so the
                    // rect's bottom edge is at 100 - (ypos + height) percent. On a 600x800 page
                    // with xpos 10, ypos 20, width 30 and height 25, actualY is 55, x1 60, y1 440,
                    // x2 240 and y2 640.
                    double actualY = (100d - (object.ypos + object.height));

                    double x1 = pWidth / 100d * actualX;
                    double y1 = pHeight / 100d * actualY;
                    double x2 = x1 + pWidth / 100d * object.width;
                    double y2 = y1 + pHeight / 100d * object.height;

                    Rect rect = new Rect(x1, y1, x2, y2);

                    // The link's URI is whatever object.toString() returns. Highlighting is off
                    // here, and the border width is set to zero below.
                    Action action = Action.createURI(doc, object.toString());
                    Link link = Link.create(doc, rect, action);
                    link.setHighlightingMode(Link.e_none);

                    Markup m = null;
                    if (object.type.equals("OVIDEO") || object.type.equals("OGALLERY") || object.type.equals("OLINK")) {
                        Bitmap bitmap = (Bitmap) atexBitmaps.get(object.bitmapFile);
                        // On a cache miss the file is decoded. A null bitmapFile from a failed
                        // retrieval throws here, and the catch skips the rest of the object,
                        // including its link.
                        if (bitmap == null) {
                            File f = new File(object.bitmapFile);
                            FileInputStream in = new FileInputStream(f);
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inDither = true;
                            opts.inPurgeable = true;
                            opts.inInputShareable = true;
                            bitmap = BitmapFactory.decodeStream(in, null, opts);
                            in.close();
                            if(object.type.equalsIgnoreCase("OLINK")) {
                                // -1 is the int colour 0xFFFFFFFF, opaque white, so OLINK images
                                // lose their white background before they are cached.
                                bitmap = eraseBG(bitmap, -1);
                            }
                            atexBitmaps.put(object.bitmapFile, bitmap);
                        }
                        Image image = Image.create(doc, bitmap);

                        m = RubberStamp.create(doc, rect);
                        m.setAppearance(CreateImageAppearance(doc, image));
                        page.annotPushBack(m);
                    } else if (object.type.equals("LINK")) {
                        m = Square.create(doc, rect);
                        ColorPt bg = getColor(object.bgColour);
                        m.setColor(getColor(object.borderColour), 3);
                        m.setInteriorColor(bg, 3);
                        // bgAlpha gives the opacity and defaults to 0.3 when empty or null. A
                        // non-numeric value throws before the square and the link are added.
                        m.setOpacity(!TextUtils.isEmpty(object.bgAlpha) ? Double.parseDouble(object.bgAlpha) : 0.3d);
                        page.annotPushBack(m);
                    }
                    Annot.BorderStyle bs = link.getBorderStyle();
                    bs.setWidth(0);
                    link.setBorderStyle(bs);

                    // Appended after any stamp or square, so the link comes after the visual in
                    // the page's annotation array.
                    page.annotPushBack(link);

                    // Bookkeeping runs on the handler's thread, which is the only place
                    // adServeList is written.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList al = (ArrayList) adServeList.get(object.pnum);
                            if (al == null) {
                                al = new ArrayList();
                                adServeList.put(object.pnum, al);
                            }
                            al.add(object);
                            onAtexObjectServed(context, object);
                        }
                    });

                }
            } catch (PDFNetException e) {
                if (e != null)
                    e.printStackTrace();

            } catch (FileNotFoundException e) {
                if (e != null)
                    e.printStackTrace();
            } catch (Exception e) {
                if (e != null)
                    e.printStackTrace();
            }
        }
    }

    protected synchronized void renderPage(int pnum) {
        LinkedList pageQueue = (LinkedList) objectQueues.get(pnum);
        while (pageQueue.size() > 0) {
            objectRenderQueue.add(pageQueue.removeFirst());
        }
        tryRenderObject();
    }

    protected Runnable renderRunner = new Runnable() {
        @Override
        public void run() {
            tryRenderObject();
        }
    };

    /**
     * Renders queued objects recursively, one call level per object, while the lock is free; if
     * the lock is busy, renderRunner retries after 200 ms. An empty queue, or a cancelled loader,
     * refreshes the viewer if anything was rendered and calls renderingFinishedListener, which can
     * therefore be called several times for one page.
     */
    protected synchronized void tryRenderObject() {
        try {
            if (!isFinished && objectRenderQueue.size() > 0) {
                renderInProgress = true;
                try {
                    // Kept in a local so that unlock goes to the document that was locked, even if
                    // cancel nulls doc in the meantime.
                    final PDFDoc lockedDoc = doc;
                    if (lockedDoc != null) {
                        if (lockedDoc.tryLock()) {
                            renderObject((AtexObject) objectRenderQueue.removeFirst());
                            lockedDoc.unlock();
                            if (doc != null) {
                                // If cancel has nulled doc, recursion stops here without reaching
                                // the finished branch.
                                tryRenderObject();
                            }
                        } else {
                            handler.postDelayed(renderRunner, 200);
                        }
                    }
                } catch (PDFNetException e) {
                    if (e != null)
                        e.printStackTrace();
                }
            } else {
                if (renderInProgress) {
                    if (viewCtrl != null)
                        viewCtrl.update();
                    renderInProgress = false;
                }
                if (renderingFinishedListener != null)
                    renderingFinishedListener.renderingFinished();
            }
        } catch (Exception e) {
            if (e != null)
                e.printStackTrace();
        }
    }

}
