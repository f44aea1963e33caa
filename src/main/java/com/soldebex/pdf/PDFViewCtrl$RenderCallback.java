package com.soldebex.pdf;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Debug;
import android.os.Message;
import android.util.Log;

import java.util.Vector;

/**
 * Methods here have no callers in this class and are entered by name from the rendering core,
 * often off the UI thread. Results go to viewCtrl's handlers or caches, and every cache change is
 * made while holding renderLock.
 */
class PDFViewCtrl$RenderCallback {

    /**
     * Only FINAL_RENDER and LOW_RES_PREVIEW are told apart in this class; progressive and
     * offscreen tiles take the same path as final ones.
     */
    private static final int TILE_TYPE_FINAL_RENDER = 0;
    private static final int TILE_TYPE_PROGRESSIVE_RENDER = 1;
    private static final int TILE_TYPE_OFFSCREEN_RENDER = 2;
    private static final int TILE_TYPE_LOW_RES_PREVIEW = 3;

    /**
     * Codes from 0x80 up are housekeeping commands that carry no pixels; AnnotBitmapProc only
     * reads pixel data for the codes 1 to 4 below.
     */
    private static final int ANNOT_OPERATION_RESIZE_ANNOT_BITMAP = 0x80;
    private static final int ANNOT_OPERATION_REMOVE_ANNOT_BITMAP = 0x81;
    private static final int ANNOT_OPERATION_CLEAR_ALL_ANNOT_BITMAPS = 0x82;
    private static final int ANNOT_OPERATION_REINDEX_ANNOT_BITMAP = 0x84;
    private static final int ANNOT_OPERATION_ANNOT_RENDERS_COMPLETE = 0x83;

    /**
     * The value 1 also serves as the annotation layer id: removeTileProc and addTile treat layer 1
     * as annotations and layer 0 as page tiles, so this value must stay 1.
     */
    private static final int ANNOT_OPERATION_NORMAL_ANNOT_BITMAP = 1;
    private static final int ANNOT_OPERATION_MULT_BLEND_ANNOT_BITMAP = 2;
    private static final int ANNOT_OPERATION_NORMAL_ANNOT_VECTOR = 3;
    private static final int ANNOT_OPERATION_MULT_BLEND_ANNOT_VECTOR = 4;

    final PDFViewCtrl viewCtrl;

    PDFViewCtrl$RenderCallback(PDFViewCtrl pdfViewCtrl)
    {
        viewCtrl = pdfViewCtrl;
    }

    // Java callback methods...
    @SuppressLint("DefaultLocale")
    @SuppressWarnings("unused")
    private void
        DeluxeCreateTileProc(
            PDFViewCtrl cpp_pdfviewctrl,
            final int[] tile_pixel_data,
            final int tile_width,
            final int tile_height,
            final int rowStrideInPixels,
            final int tile_pg,
            final long tile_xOffset,
            final long tile_yOffset,
            final int tile_id,
            final int tile_xpos,
            final int tile_ypos,
            final int pattern_index,
            final int lastTile,
            final int tileType,
            final int sequence_num
        )
    {
        // Turns one rendered tile into a Bitmap and stores it, either as a page tile or as a page
        // thumbnail. While flinging, every tile is dropped before any allocation.
        if (viewCtrl.isFlinging){
            if (PDFViewCtrl.debugLog) {
                PDFViewCtrl.logWrapperMessage(4, String.format("Ignore Tile %d due to out of memory", tile_id), PDFViewCtrl.boolToInt(false));
            }else {
                Log.e("PDFNet", String.format("Ignore Tile %d due to out of memory", tile_id));
            }
            return;
        }

        // Previews are kept even for pages inside the sliding range, so those pages still get a
        // thumbnail.
        if (viewCtrl.isSlidingActive() && tileType != TILE_TYPE_LOW_RES_PREVIEW)
        {
            // Skip tiles of pages inside the sliding range.
            if (tile_pg >= viewCtrl.pageOffsetX && tile_pg <= viewCtrl.pageOffsetY) {
                return;
            }
        }

        // Android bitmaps assume that each pixel element is packed in an ARGB manner
        if (null == tile_pixel_data || tile_pixel_data.length == 0){
            // not enough memory to allocate the bitmap!
            if (PDFViewCtrl.debugLog) {
                PDFViewCtrl.logWrapperMessage(4, String.format("Null buffer, will invoke purge memory", tile_id), PDFViewCtrl.boolToInt(false));
            } else {
                Log.e("PDFNet", "not enough memory to allocate the bitmap");
            }
            viewCtrl.bitmapCache.purgeMemory();
            return;
        }

        Bitmap tile = null;
        Rect cropBox = null;
        Rect mediaBox = null;

        // A pooled bitmap is overwritten in place. The array is read with tile_width as the row
        // stride, so it must hold at least width*height ints, e.g. 65536 for a 256x256 tile.
        tile = ImageCache$BitmapPoolHolder.INSTANCE.getBitmap(tile_width, tile_height);
        if (tile == null) {
            try {
                // If allocation fails, the bitmap cache is purged and this tile is dropped, with
                // no retry.
                tile = Bitmap.createBitmap(tile_pixel_data, tile_width, tile_height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError ex) {
                // not enough memory to allocate the bitmap!
                if (PDFViewCtrl.debugLog) {
                    PDFViewCtrl.logWrapperMessage(4, "Can't create bitmap due to out of memory:" + tile_id, PDFViewCtrl.boolToInt(false));
                } else {
                    Log.e("PDFNet", "Can't create bitmap due to out of memory:" + tile_id);
                }
                viewCtrl.bitmapCache.purgeMemory();
                return ;
            }
        }
        else {
            tile.setPixels(tile_pixel_data, 0, tile_width, 0, 0, tile_width, tile_height);
        }

        if (tileType == TILE_TYPE_LOW_RES_PREVIEW)
        {
            // Unlock only when docLockRead returned, so a failed lock is never released.
            boolean isReadLocked = false;
            try
            {
                cropBox = new Rect();
                mediaBox = new Rect();

                viewCtrl.docLockRead();
                isReadLocked = true;

                Page current_page = viewCtrl.getDoc().getPage(tile_pg);

                // If any lookup throws, the exception is swallowed, cropBox stays an empty Rect
                // and the thumbnail is still added.
                cropBox = current_page.getCropBox();
                mediaBox = current_page.getBox(viewCtrl.getPageBox()) ;
            }
            catch (Exception ex)
            {
            }
            finally
            {
                if (isReadLocked)
                {
                    viewCtrl.docUnlockRead();
                }
            }
        }

        // The document read lock is already released here, so this method never holds it together
        // with renderLock.
        viewCtrl.renderLock.lock();

        if (PDFViewCtrl.debugDraw) {
            Log.i("TILES", String.format("Got tile: page %d - id %d - sequence %d", tile_pg, tile_id, sequence_num));
        }

        // The first tile seen sets the current tile sequence to one below its own, e.g. sequence 7
        // gives 6.
        if (!viewCtrl.annotCache.hasTileSequence)
        {
            viewCtrl.annotCache.hasTileSequence = true;
            viewCtrl.annotCache.tileSequence = sequence_num -1;
        }

        // Failures are swallowed and the tile is lost; OutOfMemoryError also purges the bitmap
        // cache. finally always releases renderLock.
        try {
            if (tileType != TILE_TYPE_LOW_RES_PREVIEW) {
                // A pattern slot is created on demand before the first tile that refers to it.
                boolean needsNew = (viewCtrl.annotCache.getPattern(pattern_index) == null);
                if (needsNew) {
                    viewCtrl.annotCache.createPattern(pattern_index);
                }
                // Every non-preview tile is stored as FINAL_RENDER on layer 0, with no painter, no
                // multiply blend and index -1.
                viewCtrl.annotCache.addTile(tile_id, tile_pg, tile_xOffset, tile_yOffset, tile_xpos, tile_ypos, tile_width, tile_height, tile, null, sequence_num, TILE_TYPE_FINAL_RENDER, false, -1);
            } else {
                // Add a low-res preview frame to the cache
                viewCtrl.pageCache.addThumbnail(tile_pg, tile, cropBox, mediaBox);
                if (PDFViewCtrl.debugDraw) {
                    Log.d(PDFViewCtrl.className, "received thumbnails for page: " + tile_pg);
                }
            }
        } catch (Exception ex) {
            if (PDFViewCtrl.debugDraw) { ex.printStackTrace(); }
        } catch (OutOfMemoryError ex) {
            if (PDFViewCtrl.debugLog) {
                PDFViewCtrl.logWrapperMessage(4, "Will invoke purge memory when batch of tiles is done", PDFViewCtrl.boolToInt(false));
            } else {
                Log.e("PDFNet", "Will invoke purge memory when batch of tiles is done");
            }
            viewCtrl.bitmapCache.purgeMemory();
        } finally {
            viewCtrl.renderLock.unlock();
        }

        // Previews redraw at once. Other tiles only redraw and finish the batch when lastTile is
        // 0.
        if (tileType == TILE_TYPE_LOW_RES_PREVIEW)
        {
            viewCtrl.postInvalidate();
        }
        else
        {
            if (lastTile == 0)
            {
                // mBitmapLock guards WriteBack together with canvasRects and mCanvasIds.
                viewCtrl.mBitmapLock.lock();
                try
                {
                    PDFViewCtrl.WriteBack(viewCtrl, true);
                    // Clean up the old canvas structure...
                    android.graphics.Rect canvasRect = viewCtrl.canvasRects.get(tile_pg);
                    if (canvasRect != null) {
                        // While a downloader is busy, the page is queued in mCanvasIds instead of
                        // recycling its rect. Once no canvas rect is left, the queue is cleared.
                        if (viewCtrl.downloader == null || viewCtrl.downloader.isIdle()) {
                            RectPool$Holder.INSTANCE.recycle(canvasRect);
                            viewCtrl.canvasRects.remove(tile_pg);
                            if (viewCtrl.canvasRects.size() == 0)
                                viewCtrl.mCanvasIds.clear();
                        } else {
                            viewCtrl.mCanvasIds.add(tile_pg);
                        }
                    }
                }
                finally
                {
                    viewCtrl.mBitmapLock.unlock();
                }

                // Progressive and offscreen batches still redraw but do not post page message 1.
                if(tileType == TILE_TYPE_FINAL_RENDER) {
                    viewCtrl.pageHandler.sendEmptyMessage(1);
                }

                viewCtrl.postInvalidate();
            }
        }

        // Diagnostics only. Dividing by 1048576 gives whole MB, truncated, e.g. 3221225472 bytes
        // is 3072MB.
        if(PDFViewCtrl.debugLog || PDFViewCtrl.debugDraw)
        {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = ( ActivityManager )viewCtrl.getContext().getSystemService( Context.ACTIVITY_SERVICE );
            if ( activityManager != null )
            {
                activityManager.getMemoryInfo( mi );

                if (PDFViewCtrl.debugLog)
                {
                    PDFViewCtrl.logWrapperMessage(1,
                            "available memory size: " + mi.availMem / 1048576L + "MB, native heap allocated size: " + Debug.getNativeHeapAllocatedSize() / 1048576L + "MB", PDFViewCtrl.boolToInt(false));
                }
            }
            // If no ActivityManager was returned, mi is never filled and this logs 0MB.
            if (PDFViewCtrl.debugDraw)
            {
                Log.v("MemorySize", "available memory size: " + mi.availMem / 1048576L + "MB");
                Log.v("MemorySize", "native heap allocated size: " + Debug.getNativeHeapAllocatedSize() / 1048576L + "MB");
            }
        }
    }

    @SuppressWarnings("unused")
    private void
        CreateTileProc(
            PDFViewCtrl cpp_pdfviewctrl,
            int[] tile_pixel_data,
            int tile_width,
            int tile_height,
            int rowStrideInPixels,
            int tile_pg,
            int tile_id,
            long sequence_num,
            boolean lastTile,
            boolean final_tile,
            int remaining_count,
            boolean isUpscale,
            int tile_xpos,
            int tile_ypos,
            int tileType,
            int zoomLimitHit,
            int lastTileInPattern,
            int pattern_index
        )
    {
    }

    // Java callback methods...
    @SuppressWarnings("unused")
    private void
    DoActionCompletedCallback (PDFViewCtrl cpp_pdfviewctrl, long cpp_actionHUpper)
    {
        // The action handle is wrapped here and handled on animationHandler's thread; the payload
        // is a one-element Vector.
        Thread.yield(); // don't be a greedy jerk
        final Action result = new Action(cpp_actionHUpper, null);
        Message msg = new Message();
        msg.setTarget(viewCtrl.animationHandler);
        Vector<Action> result_vec = new Vector<Action>();
        result_vec.add(result);
        msg.obj = result_vec;
        msg.sendToTarget();
    }

    // Java callback methods...
    @SuppressWarnings("unused")
    private void
    ErrorReportProcCallback (String errstr)
    {
        // The payload is a one-element Vector holding the error string, sent to linkHandler.
        Thread.yield(); // don't be a greedy jerk
        Message msg = new Message();
        msg.setTarget(viewCtrl.linkHandler);
        Vector<String> result_vec = new Vector<String>();
        result_vec.add(errstr);
        msg.obj = result_vec;
        msg.sendToTarget();
    }

    @SuppressWarnings("unused")
    private void
    FindTextProcCallback (boolean foundText, long selection)
    {
        // The payload is [Boolean found, Selection]; a Selection is built even when nothing was
        // found.
        Thread.yield(); // don't be a greedy jerk
        Message msg = new Message();
        msg.setTarget(viewCtrl.findTextHandler);
        PDFViewCtrl$Selection result_selection = new PDFViewCtrl$Selection(viewCtrl, selection, viewCtrl, (byte) 0);
        Vector<Object> result_vec = new Vector<Object>();
        result_vec.add(foundText);
        result_vec.add(result_selection);
        msg.obj = result_vec;
        msg.sendToTarget();
    }

    @SuppressWarnings("unused")
    private void
    ThumbAsyncHandlerProc (final int objnum, boolean is_encrypted, int[] pixel_data, int w, int h)
    {
        // A message is only sent when is_encrypted is true. The payload order is [objnum, pixels,
        // w, h], and the pixel array is queued by reference.
        Thread.yield(); // don't be a greedy jerk
        Message msg = new Message();
        msg.setTarget(viewCtrl.toolHandler);
        if (is_encrypted) {
            Vector<Object> result_vec = new Vector<Object>();
            result_vec.add(objnum);
            result_vec.add(pixel_data);
            result_vec.add(w);
            result_vec.add(h);
            msg.obj = result_vec;
            msg.sendToTarget();
        }
    }

    @SuppressWarnings("unused")
    private void
    PartDownloadedProcCallback(int page_num, long obj_num, int obj_start, int data_size, String xpdf_error_msg, PDFViewCtrl cpp_pdfviewctrl_needed_for_java_layer)
    {
        // The payload has six entries in fixed order; docModCount is captured at callback time.
        Thread.yield(); // don't be a greedy jerk
        Message msg = new Message();
        msg.setTarget(viewCtrl.annotHandler);
        Vector<Object> result_vec = new Vector<Object>();
        result_vec.add(page_num);
        result_vec.add(obj_num);
        result_vec.add(obj_start);
        result_vec.add(data_size);
        result_vec.add(xpdf_error_msg);
        result_vec.add(viewCtrl.docModCount);
        msg.obj = result_vec;
        msg.sendToTarget();
    }

    @SuppressWarnings("unused")
    private void
    RemoveTileProc(int tile_id, long sequence_num, int thumb_id, int thumb_sequence_num)
    {
        // A call from outside always targets layer 0, the page tiles.
        removeTileProc(tile_id, sequence_num, thumb_id, thumb_sequence_num, TILE_TYPE_FINAL_RENDER);

    }

    @SuppressWarnings("unused")
    private long
    GetAvailableTileBytes ()
    {
        // The byte budget for tiles comes straight from the viewer's available heap.
        return viewCtrl.getAvailableHeapSize();
    }

    @SuppressWarnings("unused")
    private void
    RenderBegin(PDFViewCtrl this_ctrl, boolean progressive)
    {
        // Removing before sending restarts a single pending message 0, so repeated begins never
        // stack.
        viewCtrl.renderHandler.removeMessages(0);
        viewCtrl.renderHandler.sendEmptyMessageDelayed(0, viewCtrl.progressiveWidth);

        // The rendering listener is only notified for progressive renders.
        if (progressive && viewCtrl.renderingListener != null) viewCtrl.scrollHandler.sendEmptyMessage(0);
    }

    @SuppressWarnings("unused")
    private void
    RenderEnd(boolean progressive)
    {
        viewCtrl.renderHandler.removeMessages(0);
        // The listener hears start (0) and end (1) only for progressive renders.
        if (progressive && viewCtrl.renderingListener != null) viewCtrl.scrollHandler.sendEmptyMessage(1);
    }

    private void removeTileProc(int tile_id, long sequence_num, int thumb_id, int thumb_sequence_num, int anot_operation)
    {
        // The arguments select the action: thumbnail removal, clearing a layer, removing a page,
        // or removing one tile. Every early return still unlocks in finally.
        viewCtrl.renderLock.lock();

        try
        {
            // anot_operation: 0 for page tiles, 1 for annotation bitmaps
            if (anot_operation == 0)
            {
                // A layer-0 call resets the current tile sequence to thumb_sequence_num.
                viewCtrl.annotCache.hasTileSequence = true;
                viewCtrl.annotCache.tileSequence = thumb_sequence_num;
            }
            else if (anot_operation == 1)
            {
                // Annotation calls with an outdated sequence are ignored.
                if (!viewCtrl.annotCache.isValidAnnotSequence(thumb_sequence_num))
                    return;
            }

            // This is checked before the layer: thumb_id > 0 with sequence_num <= 0 removes a
            // thumbnail for either layer.
            if (thumb_id > 0 && sequence_num <= 0)
            {
                viewCtrl.pageCache.removeThumbnail(thumb_id);
                if (PDFViewCtrl.debugDraw) {
                    Log.i("TILES", String.format("Removing thumb - id %d, thumb count %d, doc %s", thumb_id, viewCtrl.pageCache.getThumbnailCount(), viewCtrl.mDoc.getFileName()));
                }
            }
            else
            {
                if (viewCtrl.annotCache.isLayerEmpty(anot_operation))
                    return;

                // Negative tile_id and sequence_num clear the whole layer. For annotations the new
                // sequence is recorded.
                if (tile_id < 0 && sequence_num < 0)
                {
                    if (PDFViewCtrl.debugDraw) {
                        Log.i("TILES", String.format("Removing all tiles - sequence %d, doc %s", thumb_sequence_num, viewCtrl.mDoc.getFileName()));
                    }

                    viewCtrl.annotCache.clearLayer(anot_operation);
                    if (anot_operation == 1) {
                        viewCtrl.annotCache.annotSequence = thumb_sequence_num;
                    }
                }
                else if (tile_id < 0 && sequence_num >= 0 && thumb_id > 0)
                {
                    if (anot_operation == 1) {
                        viewCtrl.annotCache.removeTile(thumb_id, sequence_num, (int) thumb_sequence_num, anot_operation);
                    }
                }
                else if (tile_id > 0 && sequence_num < 0)
                {
                    // remove all tiles of this page
                    double[] tile_ids = PDFViewCtrl.removeAllTilesID(viewCtrl, tile_id);
                    // removeAllTilesID returns groups of 5 doubles with the page number first,
                    // e.g. length 10 gives pages at [0] and [5].
                    for (int i=0, len=tile_ids.length; i < len; i += 5)
                    {
                        if (PDFViewCtrl.debugDraw) {
                            Log.i("TILES", String.format("Removing page %d - sequence %d, doc %s", (int)tile_ids[i], thumb_sequence_num, viewCtrl.mDoc.getFileName()));
                        }

                        viewCtrl.annotCache.removePage((int)tile_ids[i], anot_operation);
                    }
                }
                else if (tile_id >= 0 && sequence_num >= 0)
                {
                    viewCtrl.annotCache.removeTile(thumb_id, sequence_num, (int)thumb_sequence_num, anot_operation);
                    if (PDFViewCtrl.debugDraw) {
                        Log.i("TILES", String.format("Removing page %d - id %d, sequence %d, tile count %d, doc %s", thumb_id, sequence_num, thumb_sequence_num, viewCtrl.annotCache.getTileCount(), viewCtrl.mDoc.getFileName()));
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("TILES", "Error in remove tile proc!!!! " + ex.toString());
        } finally {
            viewCtrl.renderLock.unlock();
        }
    }

    private void OnRequestRenderInWorkerThreadCallback ()
    {
    }

    @SuppressLint("DefaultLocale")
    private void AnnotBitmapProc (PDFViewCtrl cpp_pdfviewctrl,
            final int operation,
            final int[] tile_pixel_data,
            final int tile_width,
            final int tile_height,
            final int rowStrideInPixels,
            final int tile_pg,
            final int tile_id,
            final long sequence_num,
            final long tile_xpos,
            final long tile_ypos,
            final int tile_xOffset,
            final int tile_yOffset,
            final int pattern_index,
            final int last_tile_on_page)
    {
        // operation selects a command (0x80 and up) or a data kind (1 to 4). For commands,
        // last_tile_on_page carries the annotation sequence.
        if (PDFViewCtrl.debugDraw) {
            Log.d("annotlayer", "operation: " + operation);
            Log.d("annotlayer", String.format("w: %d, h: %d, pg: %d", tile_width, tile_height, tile_pg));
            Log.d("annotlayer", String.format("annot_index %d, key %d, x: %d, y: %d, xOff: %d, yOff: %d", tile_id, sequence_num, tile_xpos, tile_ypos, tile_xOffset, tile_yOffset));
        }

        if (operation == ANNOT_OPERATION_RESIZE_ANNOT_BITMAP)
        {
            // Resize and reindex are ignored when their sequence is outdated.
            if (!viewCtrl.annotCache.isValidAnnotSequence(last_tile_on_page))
                return;

            viewCtrl.renderLock.lock();
            try {
                viewCtrl.annotCache.resizeAnnotTile(sequence_num, tile_pg, tile_xOffset, tile_yOffset, (int)tile_xpos, (int)tile_ypos, tile_width, tile_height);

            } catch (Exception ex) {
                if (PDFViewCtrl.debugDraw) { ex.printStackTrace(); }
            } finally {
                viewCtrl.renderLock.unlock();
            }
        }
        else if (operation == ANNOT_OPERATION_REINDEX_ANNOT_BITMAP)
        {
            if (!viewCtrl.annotCache.isValidAnnotSequence(last_tile_on_page))
                return;

            viewCtrl.renderLock.lock();
            try {
                viewCtrl.annotCache.reindexAnnotTile(sequence_num, tile_pg, tile_width);
            } catch (Exception ex) {
                if (PDFViewCtrl.debugDraw) { ex.printStackTrace(); }
            } finally {
                viewCtrl.renderLock.unlock();
            }
        }
        else if (operation == ANNOT_OPERATION_REMOVE_ANNOT_BITMAP) {
            // The page number goes in the thumb_id slot, so a positive page with sequence_num <= 0
            // takes removeTileProc's thumbnail branch.
            removeTileProc(-1, sequence_num, tile_pg, last_tile_on_page, ANNOT_OPERATION_NORMAL_ANNOT_BITMAP);
        }
        else if (operation == ANNOT_OPERATION_CLEAR_ALL_ANNOT_BITMAPS) {
            removeTileProc(-1, -1, -1, last_tile_on_page, ANNOT_OPERATION_NORMAL_ANNOT_BITMAP);
        }
        else if (operation == ANNOT_OPERATION_ANNOT_RENDERS_COMPLETE) {
            viewCtrl.pageHandler.sendEmptyMessage(0);
            viewCtrl.postInvalidate();
        }
        else {
            // The data path applies the same fling and sliding drops as page tiles, here with no
            // preview exemption.
            if (viewCtrl.isFlinging){
                if (PDFViewCtrl.debugLog) {
                    PDFViewCtrl.logWrapperMessage(4, String.format("Ignore annotation %d due to out of memory", tile_id), PDFViewCtrl.boolToInt(false));
                }else {
                    Log.e("PDFNet", String.format("Ignore annotation %d due to out of memory", tile_id));
                }
                return;
            }

            if (viewCtrl.isSlidingActive()) {
                // Skip annots of pages inside the sliding range.
                if (tile_pg >= viewCtrl.pageOffsetX && tile_pg <= viewCtrl.pageOffsetY) {
                    return;
                }
            }

            if (tile_pixel_data == null || tile_pixel_data.length == 0){
                // not enough memory to allocate the bitmap!
                if (PDFViewCtrl.debugLog) {
                    PDFViewCtrl.logWrapperMessage(4, String.format("Null buffer, will invoke purge memory", tile_id), PDFViewCtrl.boolToInt(false));
                } else {
                    Log.e("PDFNet", "not enough memory to allocate the bitmap");
                }
                viewCtrl.bitmapCache.purgeMemory();
                return;
            }

            Bitmap annot_tile = null;
            CurvePainter annot_painter = null;
            // Bitmap kinds copy the pixels into a Bitmap whose rect is offset plus size, e.g.
            // xOffset 10 and width 100 give 10..110.
            if (operation == ANNOT_OPERATION_NORMAL_ANNOT_BITMAP
                    || operation ==  ANNOT_OPERATION_MULT_BLEND_ANNOT_BITMAP) {
                annot_tile = ImageCache$BitmapPoolHolder.INSTANCE.getBitmap(tile_width, tile_height);
                if (annot_tile == null) {
                    try {
                        annot_tile = Bitmap.createBitmap(tile_pixel_data, tile_width, tile_height, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError ex) {
                        // not enough memory to allocate the bitmap!
                        if (PDFViewCtrl.debugLog) {
                            PDFViewCtrl.logWrapperMessage(4, "Can't create bitmap due to out of memory:" + tile_id, PDFViewCtrl.boolToInt(false));
                        } else {
                            Log.e("PDFNet", "Can't create bitmap due to out of memory:" + tile_id);
                        }
                        viewCtrl.bitmapCache.purgeMemory();
                        return;
                    }
                }
                else {
                    annot_tile.setPixels(tile_pixel_data, 0, tile_width, 0, 0, tile_width, tile_height);
                }
                annot_painter = new CurvePainter(annot_tile);
                // Add 0.5 to make sure we always round up from 0.5 instead of floor
                double x0 = tile_xOffset;
                double y0 = tile_yOffset;
                double x1 = x0 + tile_width;
                double y1 = y0 + tile_height;
                annot_painter.setRect(new android.graphics.Rect((int) (x0 + 0.5), (int) (y0 + 0.5), (int) (x1 + 0.5), (int) (y1 + 0.5)));
            }
            else if (operation == ANNOT_OPERATION_NORMAL_ANNOT_VECTOR
                    || operation == ANNOT_OPERATION_MULT_BLEND_ANNOT_VECTOR){
                // Vector kinds pass the array to CurvePainter unchanged. Here xpos/ypos is the
                // origin and xOffset/yOffset the size, e.g. xpos 50 and xOffset 20 give 50..70.
                annot_painter = new CurvePainter(tile_pixel_data);
                annot_painter.setMultBlend(operation == ANNOT_OPERATION_MULT_BLEND_ANNOT_VECTOR);
                annot_painter.setRect(new android.graphics.Rect((int) tile_xpos, (int) tile_ypos, (int) (tile_xOffset + tile_xpos), (int) (tile_yOffset + tile_ypos)));
            }

            viewCtrl.renderLock.lock();

            if (PDFViewCtrl.debugDraw) {
                Log.i("annotlayer", String.format("Got tile: page %d - index %d - sequence %d", tile_pg, tile_id, last_tile_on_page));
            }

            try {
                Log.d("annotlayer", "addTile core w: " + tile_width + " h:" + tile_height);
                boolean multiplyBlend = operation == ANNOT_OPERATION_MULT_BLEND_ANNOT_BITMAP || operation == ANNOT_OPERATION_MULT_BLEND_ANNOT_VECTOR;
                // Annotations go to layer 1, keyed by sequence_num, with last_tile_on_page as the
                // sequence and tile_id as the index.
                viewCtrl.annotCache.addTile(sequence_num, tile_pg, tile_xOffset, tile_yOffset, (int)tile_xpos, (int)tile_ypos, tile_width, tile_height, annot_tile, annot_painter, last_tile_on_page, 1, multiplyBlend, tile_id);
            } catch (Exception ex) {
                if (PDFViewCtrl.debugDraw) { ex.printStackTrace(); }
            } catch (OutOfMemoryError ex) {
                if (PDFViewCtrl.debugLog) {
                    PDFViewCtrl.logWrapperMessage(4, "Will invoke purge memory when batch of tiles is done", PDFViewCtrl.boolToInt(false));
                } else {
                    Log.e("PDFNet", "Will invoke purge memory when batch of tiles is done");
                }
                viewCtrl.bitmapCache.purgeMemory();
            } finally {
                viewCtrl.renderLock.unlock();
            }

            // This runs after renderLock is released, and also when addTile threw.
            if (viewCtrl.toolManager != null) {
                viewCtrl.toolManager.onAnnotPainterUpdated(tile_pg, sequence_num, CurvePainter.create(annot_painter));
            }
        }
    }
}
