/*
 * Tracks downloads handed to the Android DownloadManager, keyed by their server URL, so several
 * callers can share one system download and each receive progress, completion and failure
 * callbacks. download() creates or joins a DownloadPacket in mCurrentDownloads, enqueues a request
 * only for a new URL and records it through DownloadDbHelper. A content observer on the downloads
 * provider reports progress and failures, a broadcast receiver for ACTION_DOWNLOAD_COMPLETE is
 * given this manager, and downloadComplete() copies the file to an optional target path before
 * notifying listeners and removing the system entry. A daemon timer checks active downloads every
 * failureTimeOut milliseconds, cancels those with no progress callback across two ticks, then
 * re-tracks unfinished system downloads of this app that are not in the map. mCurrentDownloads is
 * the lock for all shared state, and mTimestamps is only ever locked while it is already held.
 */
package com.sollario.readersdk.components.downloads.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.httputils.DownloaderException;
import com.sollario.readersdk.components.Listeners.DownloadProgressListener;
import com.sollario.readersdk.components.Listeners.ManagedDownloadListener;
import com.sollario.readersdk.components.downloads.db.DownloadDbHelper;
import com.sollario.readersdk.components.objects.DownloadPacket;
import com.sollario.readersdk.components.objects.DownloadStub;
import com.sollario.readersdk.utils.StaticUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The SollarioDownloadManager is responsible for managing our
 * DownloadManager interactions.<br><br>
 * Some of the processes we use the SollarioDownloadManager for are:<br>
 * <ul>
 *     <li>Start a queued download.</li>
 *     <li>Cancel a download.</li>
 *     <li>Cancel all downloads.</li>
 *     <li>Remove a download.</li>
 *     <li>Monitor download progress and cancel downloads that are too slow.</li>
 *     <li>Copy finished downloads to their target file.</li>
 *     <li>Follow up missed downloads of this app.</li>
 * </ul>
 */

@SuppressWarnings( { "ConstantConditions", "DanglingJavaDoc" } )
public class SollarioDownloadManager
{
    protected Context mContext;
    protected DownloadManager mDownloadManager = null;
    // Receives ACTION_DOWNLOAD_COMPLETE broadcasts and holds a back reference to this manager.
    protected DownloadManagerReceiver mDownloadReceiver;
    // Watches the downloads provider and feeds progress and failures to the listener built in the
    // constructor.
    protected DownloadObserver mDownloadObserver;
    // Server URLs the timer found active and flagged. A URL is added on one tick, cleared by any
    // progress or failure callback, and cancelled if it is still present on the next tick.
    public ArrayList mTimestamps;
    // Server URL to DownloadPacket for every download tracked here. The map itself is the monitor
    // every method synchronizes on, and an entry here is what isDownloading() and the callbacks
    // treat as a live download.
    public ConcurrentHashMap mCurrentDownloads;
    // Local table of enqueued and completed downloads, read back by queryForWaitingDownloads(); in
    // this class rows are deleted only by removeDownload().
    protected DownloadDbHelper mDbHelper;
    protected Timer mTimer;
    // Replaced together with mTimer by setFailureTimeOut(), because a cancelled TimerTask cannot
    // be scheduled again.
    protected TimerTask timerTask;

    // Milliseconds used as both the first delay and the period of the stall check. With 4000, a
    // download with no progress is flagged at one tick and cancelled at the next, so between 4 and
    // 8 seconds after its last progress report.
    public int failureTimeOut = 4000;

    // Every step runs in one try block, so an exception stops the remaining setup and is only
    // printed.
    public SollarioDownloadManager( Context pContext )
    {
        try
        {
            mContext = pContext;
            mTimestamps = new ArrayList();

            // A daemon thread, so the timer does not keep the process alive; the first check runs
            // failureTimeOut ms after construction and then every failureTimeOut ms.
            mTimer = new Timer( "DownloadChecker", true );
            createTimerTask();
            mTimer.scheduleAtFixedRate( timerTask, failureTimeOut, failureTimeOut );

            mCurrentDownloads = new ConcurrentHashMap();
            mDownloadManager = ( (DownloadManager) mContext.getSystemService( Context.DOWNLOAD_SERVICE ) );
            mDownloadReceiver = new DownloadManagerReceiver();
            // The receiver needs both the system service and this manager to act on completion
            // broadcasts.
            mDownloadReceiver.mDownloadManager = mDownloadManager;
            mDownloadReceiver.mNewsdayDownloadManager = this;
            // Completions arrive through this receiver, and progress and failures through the
            // observer below.
            // The broadcast comes from the system's download process, so the receiver is exported.
            if( Build.VERSION.SDK_INT >= 33 )
                mContext.registerReceiver( mDownloadReceiver, new IntentFilter( DownloadManager.ACTION_DOWNLOAD_COMPLETE ), Context.RECEIVER_EXPORTED );
            else
                mContext.registerReceiver( mDownloadReceiver, new IntentFilter( DownloadManager.ACTION_DOWNLOAD_COMPLETE ) );

            mDownloadObserver = new DownloadObserver( null );
            mDownloadObserver.mDownloadManager = mDownloadManager;
            // Both callbacks look packets up by server URL, so reports for URLs missing from
            // mCurrentDownloads are ignored.
            mDownloadObserver.mProgressListener = new DownloadProgressListener()
            {
                @Override
                public void downloadProgressUpdate( long downloadId, int percent, String uri )
                {
                    // Negative percentages are ignored, which matches the -1 a new packet starts
                    // with before any real progress.
                    if( percent >= 0 )
                    {
                        try
                        {
                            synchronized( mCurrentDownloads )
                            {
                                DownloadPacket pkt = (DownloadPacket) mCurrentDownloads.get( uri );
                                // The instanceof check also rejects a packet whose listener queue
                                // is null.
                                if( pkt != null && pkt.mListeners instanceof ConcurrentLinkedQueue )
                                {
                                    synchronized( mTimestamps )
                                    {
                                        // Any progress report, even one with an unchanged percent,
                                        // clears the stall flag, so the timer restarts its
                                        // two-tick countdown for this URL.
                                        mTimestamps.remove( uri );

                                        // Listeners are called only when the percent changes;
                                        // because a new packet starts at -1, the first report of 0
                                        // or more always goes out.
                                        if( pkt.mProgress != percent )
                                        {
                                            ConcurrentLinkedQueue<ManagedDownloadListener> listeners = pkt.mListeners;
                                            // Each listener is called once per extras bundle: two
                                            // listeners and three bundles give six calls, and a
                                            // packet with no bundles notifies nobody.
                                            if( listeners != null && listeners.size() > 0 )
                                                for( ManagedDownloadListener l : listeners )
                                                    if( l != null )
                                                        for( Object[] obj : (ConcurrentLinkedQueue<Object[]>) pkt.mExtras )
                                                            l.progressUpdate( percent, obj );
                                            pkt.mProgress = percent;
                                            // pkt is the object already stored in the map, so the
                                            // percent set above is already visible; the put leaves
                                            // the mapping as it was.
                                            mCurrentDownloads.put( uri, pkt );
                                        }
                                    }
                                }
                            }
                        }
                        catch( Exception e )
                        { e.printStackTrace(); }
                    }
                }

                @Override
                public void failed( long downloadId, String uri, String errorMessage )
                {
                    try
                    {
                        synchronized( mCurrentDownloads )
                        {
                            DownloadPacket pkt = (DownloadPacket) mCurrentDownloads.get( uri );
                            if( pkt != null && pkt.mListeners instanceof ConcurrentLinkedQueue )
                            {
                                synchronized( mTimestamps )
                                {
                                    // The failed URL leaves the stall list before listeners are
                                    // told, so the next tick cannot also cancel it.
                                    mTimestamps.remove( uri );

                                    for( ManagedDownloadListener l : (ConcurrentLinkedQueue<ManagedDownloadListener>) pkt.mListeners )
                                    {
                                        if( l != null )
                                        {
                                            for( Object[] obj : ( (ConcurrentLinkedQueue<Object[]>) pkt.mExtras ) )
                                            {
                                                if( !TextUtils.isEmpty( errorMessage ) )
                                                {
                                                    // A numeric error message becomes the status code
                                                    // and any other text leaves it 0, e.g. "404" gives
                                                    // 404 and "timeout" gives 0.
                                                    int statusCode = 0;
                                                    try
                                                    { statusCode = Integer.parseInt( errorMessage ); }
                                                    catch( Exception ignored )
                                                    { ignored.printStackTrace(); }
                                                    l.downloadFailed( obj, new DownloaderException( DownloaderException.ERROR.EXCEPTION, new Exception( errorMessage ), statusCode ) );
                                                }
                                                else
                                                    l.downloadFailed( obj, new DownloaderException( DownloaderException.ERROR.EXCEPTION ) );
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // For a tracked URL this drops both the map entry and the system download;
                        // if the packet was already gone it changes nothing.
                        fileNoLongerNeeded( uri );
                    }
                    catch( Exception e )
                    { e.printStackTrace(); }
                }
            };
            // Registering with descendants set to true also covers each download's own row beneath
            // my_downloads.
            final Uri uri = Uri.parse( "content://downloads/my_downloads" );
            mContext.getContentResolver().registerContentObserver( uri, true, mDownloadObserver );

            mDbHelper = new DownloadDbHelper( mContext );
        }
        catch( Exception e )
        { e.printStackTrace(); }
    }

    /**
     * Adds an extra bundle to a download that is already in progress.
     *
     * @param pUrl
     * @param pExtras
     */
    public void addDownloadListener( String pUrl, Object[] pExtras )
    {
        try
        {
            synchronized( mCurrentDownloads )
            {
                // Only the extras queue grows and no listener is added, so the new bundle goes to
                // the listeners already registered, once each. An untracked URL is ignored.
                DownloadPacket dp = (DownloadPacket) mCurrentDownloads.get( pUrl );
                if( dp != null )
                {
                    ConcurrentLinkedQueue cll = dp.mExtras;
                    cll.add( pExtras );
                    dp.mExtras = cll;
                    mCurrentDownloads.put( pUrl, dp );
                }
            }
        }
        catch( Exception e )
        { e.printStackTrace(); }
    }

    /**
     * Removes all tracked downloads from the system DownloadManager.
     */
    public void cancelAllDownloads()
    {
        try
        {
            synchronized( mCurrentDownloads )
            {
                Set<Map.Entry<String,DownloadPacket>> entrySet = mCurrentDownloads.entrySet();
                for( Map.Entry<String, DownloadPacket> entry : entrySet )
                {
                    if( entry != null )
                    {
                        DownloadPacket pkt = entry.getValue();
                        // Only the DownloadManager entries are removed and no listener is notified.
                        mDownloadManager.remove( pkt.mDownloadId );
                    }
                }
                // The map is emptied in one step after every system entry has been removed; the
                // local database rows are kept.
                mCurrentDownloads.clear();
            }
        }
        catch( Exception e )
        { e.printStackTrace(); }
    }

    // Reports pEx to every listener once per non-null extras bundle, then stops tracking the URL
    // and removes the system download, which also discards its downloaded data. Does nothing when
    // the URL is not tracked or its listener queue is null.
    public void cancelDownload( String pUrl, DownloaderException pEx )
    {
        try
        {
            synchronized( mCurrentDownloads )
            {
                DownloadPacket pkt = (DownloadPacket) mCurrentDownloads.get( pUrl );
                if( pkt != null && pkt.mListeners instanceof ConcurrentLinkedQueue )
                {
                    for( ManagedDownloadListener l : (ConcurrentLinkedQueue<ManagedDownloadListener>) pkt.mListeners )
                    {
                        if( l != null )
                        {
                            for( Object[] obj : ( (ConcurrentLinkedQueue<Object[]>) pkt.mExtras ) )
                            {
                                if( obj != null )
                                    l.downloadFailed( obj, pEx );
                            }
                        }
                    }
                    // The map entry is removed first, so later progress or completion callbacks
                    // for this URL find no packet and do nothing.
                    mCurrentDownloads.remove( pUrl );
                    mDownloadManager.remove( pkt.mDownloadId );
                }
            }
        }
        catch( Exception e )
        { e.printStackTrace(); }
    }

    /**
     * Re-queues downloads of this app that the system DownloadManager knows about
     * but that are not tracked here.
     */
    @SuppressWarnings( { "ConstantConditions" } )
    protected void checkForMissingDownloads()
    {
        try
        {
            // An unfiltered query returns every row visible to this app; the title prefix below
            // narrows them to ones enqueued with this package's name.
            DownloadManager.Query query = new DownloadManager.Query();
            Cursor cursor = mDownloadManager.query( query );
            if( cursor != null )
            {
                while( cursor.moveToNext() )
                {
                    final String title = cursor.getString( cursor.getColumnIndex( DownloadManager.COLUMN_TITLE ) );
                    final int status = cursor.getInt( cursor.getColumnIndex( DownloadManager.COLUMN_STATUS ) );
                    //Only look at unfinished downloads started by this app.
                    if( title.startsWith( mContext.getPackageName() ) && status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED )
                    {
                        String uri = cursor.getString( cursor.getColumnIndex( DownloadManager.COLUMN_URI ) );
                        // URLs already tracked are skipped, so repeated ticks do not add them
                        // again.
                        if( !isDownloading( uri ) )
                        {
                            final String description = cursor.getString( cursor.getColumnIndex( DownloadManager.COLUMN_DESCRIPTION ) );
                            // No listener, extras or target file are passed, so the re-tracked
                            // download reports to nobody and is not copied on completion; because
                            // the URL has no packet, download() enqueues a new request with the
                            // same title and description.
                            download( uri, description, title, null, null, null );
                        }
                    }
                }
                cursor.close();
            }
        }
        catch( Exception e )
        { e.printStackTrace(); }
    }

    // Only builds the stall check; the caller schedules it. Each tick asks findActiveDownloads()
    // for URLs still running or waiting to retry, flags those not yet flagged, and cancels those
    // flagged on the previous tick with REQUEST_TOO_SLOW.
    protected void createTimerTask()
    {
        try
        {
            timerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    synchronized( mCurrentDownloads )
                    {
                        // An empty map skips the whole check, including the search for missing
                        // downloads.
                        if( mCurrentDownloads == null || mCurrentDownloads.size() <= 0 )
                            return;
                        synchronized( mTimestamps )
                        {
                            ArrayList cancelledDownloads = findActiveDownloads();
                            if( cancelledDownloads != null && cancelledDownloads.size() > 0 )
                            {
                                //A download still active without progress since the last check is cancelled.
                                DownloaderException pEx = new DownloaderException( DownloaderException.ERROR.REQUEST_TOO_SLOW );
                                for( Object obj : cancelledDownloads )
                                {
                                    if( obj != null )
                                    {
                                        String url = (String) obj;
                                        if( !TextUtils.isEmpty( url ) )
                                        {
                                            // A URL that is still flagged had no progress or
                                            // failure callback since the previous tick. Example:
                                            // flagged at tick one and silent until tick two, it is
                                            // cancelled there; a progress report in between
                                            // removes the flag, so tick two only flags it again.
                                            if( mTimestamps.contains( url ) )
                                            {
                                                // cancelDownload re-enters the mCurrentDownloads
                                                // monitor already held here, which Java monitors
                                                // allow.
                                                cancelDownload( url, pEx );
                                                mTimestamps.remove( url );
                                            }
                                            else
                                                mTimestamps.add( url );
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            };
        }
        catch( Exception e )
        { e.printStackTrace(); }
    }

    // Starts or joins a download of pUrl: a tracked URL only gains the listener and extras, while
    // a new URL gets a packet and one DownloadManager request. pTitle must begin with the package
    // name for checkForMissingDownloads() and queryExistingDownloads() to pick the download up;
    // pFileName, if given, is the path the finished file is copied to.
    public void download( final String pUrl, final String pDescription, final String pTitle, final ManagedDownloadListener pListener, final Object[] pExtras, final String pFileName )
    {
        synchronized( mCurrentDownloads )
        {
            try
            {
                DownloadPacket currentPacket = (DownloadPacket) mCurrentDownloads.get( pUrl );
                ConcurrentLinkedQueue<ManagedDownloadListener> listeners;
                ConcurrentLinkedQueue extras;
                // True when the URL already has a packet; only a new packet leads to the enqueue
                // below.
                boolean fileDownloading = true;
                if( currentPacket == null )
                {
                    currentPacket = new DownloadPacket();
                    currentPacket.mProgress = -1;
                    listeners = new ConcurrentLinkedQueue<ManagedDownloadListener>();
                    extras = new ConcurrentLinkedQueue();
                    // The target path comes from the first caller only; later callers joining this
                    // URL cannot change it.
                    currentPacket.mTargetFileName = pFileName;
                    fileDownloading = false;
                }
                else
                {
                    listeners = currentPacket.mListeners;
                    extras = currentPacket.mExtras;
                }

                if( pListener != null )
                    listeners.add( pListener );
                currentPacket.mListeners = listeners;

                // Listeners and bundles are pooled per URL, so every listener later receives every
                // bundle, including ones added by other callers; a null pExtras adds no bundle.
                if( pExtras != null )
                    extras.add( pExtras );
                currentPacket.mExtras = extras;

                // The packet is stored before the request is enqueued, so isDownloading() already
                // reports true and any later call for the same URL joins it.
                mCurrentDownloads.put( pUrl, currentPacket );

                if( !fileDownloading )
                {
                    DownloadManager.Request request = new DownloadManager.Request( Uri.parse( pUrl ) );
                    request.setDescription( pDescription );
                    request.setTitle( pTitle );
                    // Together with the hidden notification below, this keeps the download out of
                    // the system downloads list and out of the notification shade.
                    request.setVisibleInDownloadsUi( false );
                    request.setNotificationVisibility( DownloadManager.Request.VISIBILITY_HIDDEN );

                    Log.w( SollarioDownloadManager.class.getSimpleName(), "Downloading: " + pUrl );

                    // Hashing the URL gives the same name every time for the same URL; this is
                    // also the name the database row records.
                    String fileName = StaticUtils.makeMd5( pUrl ) + ".download";
                    // Below API 21 the request gets an explicit destination in external storage,
                    // which must be mounted and have a usable downloads folder. From 21 on no
                    // destination is set, DownloadManager picks the location, and fileName is only
                    // stored in the database.
                    if( Build.VERSION.SDK_INT < 21 )
                    {
                        if( !Environment.getExternalStorageState().equalsIgnoreCase( Environment.MEDIA_MOUNTED ) )
                        {
                            // insufficientSpace drops the packet just stored and tells only this
                            // caller's listener; returning here skips the enqueue.
                            insufficientSpace( pUrl, pExtras, pListener );
                            return;
                        }
                        String rootPath = mContext.getExternalFilesDir( Environment.DIRECTORY_DOWNLOADS ).getAbsolutePath();
                        File rootFile = new File( rootPath + "/downloads" );
                        if( !rootFile.exists() )
                            rootFile.mkdirs();

                        // mkdirs can fail without throwing, so existence is checked again before
                        // going on.
                        if( !rootFile.exists() )
                        {
                            insufficientSpace( pUrl, pExtras, pListener );
                            return;
                        }
                        request.setDestinationInExternalFilesDir( mContext, null, fileName );
                    }

                    // The returned system id is what getDownloadStatus(), getDownloadReason() and
                    // every removal in this class use.
                    long downloadId = mDownloadManager.enqueue( request );
                    currentPacket.mDownloadId = downloadId;
                    // Saved as pending with the hashed file name; downloadComplete() saves the id
                    // again with the local URI.
                    mDbHelper.savedDownloadEntry( downloadId, pUrl, fileName, DownloadManager.STATUS_PENDING );
                }
            }
            catch( Exception e )
            {
                // Whatever failed, the URL is no longer tracked, so a later download() call starts
                // a fresh packet; the caller's listener is told.
                mCurrentDownloads.remove( pUrl );
                e.printStackTrace();
                // The error carries the caught exception and status code 0, and only the current
                // caller is told, even if it joined an existing download.
                if( pListener != null )
                    pListener.downloadFailed( pExtras, new DownloaderException( DownloaderException.ERROR.EXCEPTION, e, 0 ) );
            }
        }
    }

    // Handles a finished download found by its server URL. It records the local URI, copies the
    // file to the packet's target path if one was set, and tells every listener once per non-null
    // bundle, passing the local URI. It then removes the system download, which deletes that file,
    // so listeners must finish with it inside their callback.
    public void downloadComplete( long pDownloadId, String pLocalUri, String pServerUri )
    {
        try
        {
            synchronized( mCurrentDownloads )
            {
                //Are we a valid download?
                DownloadPacket pkt = (DownloadPacket) mCurrentDownloads.get( pServerUri );
                if( pkt != null )
                {
                    mDbHelper.savedDownloadEntry( pDownloadId, pServerUri, pLocalUri, 7 );
                    String path = null;
                    // The instanceof test also serves as a null check; a download with no target
                    // name skips the copy.
                    if( pkt.mTargetFileName instanceof String )
                        path = pkt.mTargetFileName;

                    if( path != null )
                    {
                        // Copy runs only when a target file name was given. A target or
                        // download that can't be opened fails the download like any other copy
                        // error.
                        try
                        {
                            //Copy the downloaded file to its target file.
                            ParcelFileDescriptor fileInput = mContext.getContentResolver().openFileDescriptor( Uri.parse( pLocalUri ), "r" );

                            File rootFile = new File( path );
                            if( rootFile.exists() )
                                rootFile.delete();

                            // Takes the directory part including the trailing slash, e.g.
                            // "/data/books/a.epub" gives "/data/books/"; a path with no slash
                            // gives an empty string.
                            String rootFilePath = path.substring( 0, path.lastIndexOf( '/' ) + 1 );
                            new File( rootFilePath ).mkdirs();

                            FileChannel src = null;
                            FileChannel dst = null;
                            FileInputStream fis = null;
                            FileOutputStream fos = null;
                            try
                            {
                                fis = new FileInputStream( fileInput.getFileDescriptor() );
                                src = fis.getChannel();
                                fos = new FileOutputStream( rootFile );
                                dst = fos.getChannel();
                                // A single transferFrom starting at position 0 with the source's
                                // size as the count copies the file.
                                dst.transferFrom( src, 0, src.size() );
                            }
                            finally
                            {
                                // Closing a stream also closes its channel, so the channel closes
                                // that follow have nothing left to release.
                                if( fis != null ) { fis.close(); }
                                if( fos != null ) { fos.close(); }
                                if( src != null ) { src.close(); }
                                if( dst != null ) { dst.close(); }
                                if( fileInput != null ) { fileInput.close(); }
                            }
                        }
                        catch( IOException ioe )
                        {
                            // The partly written target is deleted, and cancelDownload reports the
                            // error, stops tracking and removes the system download. Returning
                            // skips the completion callbacks.
                            new File( path ).delete();
                            cancelDownload( pServerUri, new DownloaderException( DownloaderException.ERROR.EXCEPTION, ioe, 0 ) );
                            return;
                        }
                    }

                    if( pkt != null && pkt.mListeners instanceof ConcurrentLinkedQueue )
                    {
                        for( ManagedDownloadListener l : (ConcurrentLinkedQueue<ManagedDownloadListener>) pkt.mListeners )
                        {
                            if( l != null )
                            {
                                for( Object[] objs : ( (ConcurrentLinkedQueue<Object[]>) pkt.mExtras ) )
                                {
                                    if( l != null && objs != null )
                                        l.downloadComplete( pDownloadId, pLocalUri, objs );
                                }
                            }
                        }
                    }
                    // Drops the packet and the system download; the copied target file, if any, is
                    // kept.
                    fileNoLongerNeeded( pServerUri );
                }
                mCurrentDownloads.remove( pServerUri );
            }
        }
        catch( Exception e )
        { e.printStackTrace(); }
    }

    /**
     * Stops tracking the given download.
     *
     * @param pUrl
     */
    public void fileNoLongerNeeded( String pUrl )
    {
        try
        {
            synchronized( mCurrentDownloads )
            {
                // The system download and its file are removed as well, but the database row
                // stays; an untracked URL changes nothing.
                DownloadPacket pkt = (DownloadPacket) mCurrentDownloads.remove( pUrl );
                if( pkt != null )
                    mDownloadManager.remove( pkt.mDownloadId );
            }
        }
        catch( Exception e )
        { e.printStackTrace(); }
    }

    // Returns the tracked URLs whose system status is running, or paused while waiting to retry,
    // using two DownloadManager queries per URL, and then re-tracks missing downloads of this app.
    // Returns null when nothing is tracked or an exception occurs, otherwise a list that may be
    // empty.
    public ArrayList findActiveDownloads()
    {
        try
        {
            synchronized( mCurrentDownloads )
            {
                if( mCurrentDownloads != null )
                {
                    synchronized( mCurrentDownloads )
                    {
                        if( mCurrentDownloads.size() > 0 )
                        {
                            Set<String> keys = ( (AbstractMap) mCurrentDownloads ).keySet();
                            if( keys != null && keys.size() > 0 )
                            {
                                ArrayList al = new ArrayList();
                                for( String key : keys )
                                {
                                    if( !TextUtils.isEmpty( key ) )
                                    {
                                        // Both lookups return -1 for an untracked URL or an
                                        // unknown id, and a -1 status leaves the URL out.
                                        int status = getDownloadStatus( key );
                                        int reason = getDownloadReason( key );
                                        if( status != -1 )
                                        {
                                            //Running downloads, or paused ones waiting to retry.
                                            if( status == DownloadManager.STATUS_RUNNING ||
                                                    ( status == DownloadManager.STATUS_PAUSED && reason == DownloadManager.PAUSED_WAITING_TO_RETRY ) )
                                                al.add( key );
                                        }
                                    }
                                }
                                // Runs after the loop, so URLs it adds are first checked on the
                                // next tick.
                                checkForMissingDownloads();
                                al.trimToSize();
                                return al;
                            }
                        }
                    }
                }
            }
        }
        catch( Exception e )
        { e.printStackTrace(); }

        return null;
    }

    // Reads COLUMN_REASON for the tracked URL's system id. Returns -1 if the URL is untracked, the
    // system has no such row, or the query fails. The meaning of a reason depends on the status;
    // PAUSED_WAITING_TO_RETRY, for one, is used together with STATUS_PAUSED.
    public int getDownloadReason( String pUrl )
    {
        try
        {
            synchronized( mCurrentDownloads )
            {
                DownloadPacket pkt = (DownloadPacket) mCurrentDownloads.get( pUrl );
                if( pkt != null )
                {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById( pkt.mDownloadId );
                    Cursor cursor = mDownloadManager.query( query );
                    if( cursor != null )
                    {
                        if( cursor.moveToFirst() )
                        {
                            final int index = cursor.getColumnIndex( DownloadManager.COLUMN_REASON );
                            int reason = cursor.getInt( index );
                            // The cursor is closed on both the found and the not-found path.
                            cursor.close();
                            return reason;
                        }
                        cursor.close();
                    }
                }
            }
        }
        catch( Exception e )
        { e.printStackTrace(); }

        return -1;
    }

    /**
     * @param pUrl Our downloads server side url.
     * @return the DownloadManager status of the download, or -1 if it is unknown.
     */
    public int getDownloadStatus( String pUrl )
    {
        try
        {
            synchronized( mCurrentDownloads )
            {
                // Only the local map links a URL to a system id, so an untracked URL yields -1
                // even if the system still holds its download.
                DownloadPacket pkt = (DownloadPacket) mCurrentDownloads.get( pUrl );
                if( pkt != null )
                {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById( pkt.mDownloadId );
                    Cursor cursor = mDownloadManager.query( query );
                    if( cursor != null )
                    {
                        if( cursor.moveToFirst() )
                        {
                            final int index = cursor.getColumnIndex( DownloadManager.COLUMN_STATUS );
                            final int status = cursor.getInt( index );
                            cursor.close();
                            return status;
                        }
                        cursor.close();
                    }
                }
            }
        }
        catch( Exception e )
        { e.printStackTrace(); }

        return -1;
    }

    // Fails a new download for lack of storage: the packet is dropped so the URL can be tried
    // again, and only the given listener hears FILE_NO_STORAGE with the given extras, even if
    // those are null.
    protected void insufficientSpace( String pUrl, Object[] pExtras, ManagedDownloadListener pListener )
    {
        try
        {
            synchronized( mCurrentDownloads )
            {
                mCurrentDownloads.remove( pUrl );
                if( pListener != null )
                    pListener.downloadFailed( pExtras, new DownloaderException( DownloaderException.ERROR.FILE_NO_STORAGE ) );
            }
        }
        catch( Exception e )
        { e.printStackTrace(); }
    }

    /**
     * @param pUrl To find if we are currently doing the download or not.
     * @return whether the download is currently tracked.
     */
    public boolean isDownloading( final String pUrl )
    {
        // Checks only the local map, so a system download not tracked here counts as not
        // downloading; checkForMissingDownloads() relies on that to find such downloads.
        synchronized( mCurrentDownloads ) { return mCurrentDownloads.containsKey( pUrl ); }
    }

    // Lists successful system downloads whose title begins with the package name, keyed by their
    // system id as a Long, whether or not they are tracked here. Returns null if the query gives
    // no cursor or fails.
    public HashMap queryExistingDownloads()
    {
        try
        {
            DownloadManager.Query query = new DownloadManager.Query();
            Cursor cursor = mDownloadManager.query( query );
            if( cursor != null )
            {
                HashMap hm = new HashMap();
                while( cursor.moveToNext() )
                {
                    long id = 0;
                    String uri = null, description = null, local_uri = null, title;
                    int status = cursor.getInt( cursor.getColumnIndex( DownloadManager.COLUMN_STATUS ) );
                    if( status == DownloadManager.STATUS_SUCCESSFUL )
                    {
                        title = cursor.getString( cursor.getColumnIndex( DownloadManager.COLUMN_TITLE ) );
                        //Only look at downloads started by this app.
                        if( title.startsWith( mContext.getPackageName() ) )
                        {
                            id = cursor.getLong( cursor.getColumnIndex( DownloadManager.COLUMN_ID ) );
                            uri = cursor.getString( cursor.getColumnIndex( DownloadManager.COLUMN_URI ) );
                            description = cursor.getString( cursor.getColumnIndex( DownloadManager.COLUMN_DESCRIPTION ) );
                            local_uri = cursor.getString( cursor.getColumnIndex( DownloadManager.COLUMN_LOCAL_URI ) );

                            DownloadStub dls = new DownloadStub();
                            dls.id = id;
                            dls.uri = uri;
                            dls.description = description;
                            dls.fileName = local_uri == null ? null : Uri.parse( local_uri ).getPath();
                            dls.localUri = local_uri;
                            dls.status = status;
                            dls.title = title;
                            hm.put( id, dls );
                        }
                    }
                }

                cursor.close();

                return hm;
            }
        }
        catch( Exception e )
        { e.printStackTrace(); }

        return null;
    }

    // Reads every row of the local "entry" table into DownloadStubs whatever their status, so
    // pending and completed entries come back together. Returns null if the database gives no
    // cursor or the read fails.
    public ArrayList queryForWaitingDownloads()
    {
        try
        {
            Cursor cursor = mDbHelper.getReadableDatabase().query( "entry", null, null, null, null, null, null );
            if( cursor != null )
            {
                ArrayList al = new ArrayList();
                int id = 0, status = 0;
                String uri = null, fileName = null;
                while( cursor.moveToNext() )
                {
                    // The id is read as an int here, while queryExistingDownloads() reads the
                    // system id as a long.
                    id = cursor.getInt( cursor.getColumnIndex( "_id" ) );
                    uri = cursor.getString( cursor.getColumnIndex( "uri" ) );
                    fileName = cursor.getString( cursor.getColumnIndex( "fileName" ) );
                    status = cursor.getInt( cursor.getColumnIndex( "status" ) );

                    DownloadStub dls = new DownloadStub();
                    dls.id = id;
                    dls.uri = uri;
                    dls.fileName = fileName;
                    dls.status = status;
                    al.add( dls );
                }
                cursor.close();
                al.trimToSize();
                return al;
            }
        }
        catch( Exception e )
        { e.printStackTrace(); }

        return null;
    }

    // Removes the system download and the database row for one id. The URL's packet in
    // mCurrentDownloads is left alone, so the URL stays tracked until a completion, failure or
    // cancel removes it.
    public void removeDownload( long pDownloadId )
    {
        try
        {
            // Nothing happens if the constructor never obtained the system service.
            if( mDownloadManager != null )
            {
                mDownloadManager.remove( pDownloadId );
                mDbHelper.deleteDownloadEntry( pDownloadId );
            }
        }
        catch( Exception e )
        { e.printStackTrace(); }
    }

    // Unregisters one listener for a URL. The extras bundles stay, so the remaining listeners
    // still receive every bundle; an unknown URL or listener changes nothing.
    public void removeListener( String pUrl, ManagedDownloadListener pListener )
    {
        try
        {
            synchronized( mCurrentDownloads )
            {
                DownloadPacket pkt = (DownloadPacket) mCurrentDownloads.get( pUrl );
                if( pkt != null && pkt.mListeners instanceof ConcurrentLinkedQueue )
                {
                    final ConcurrentLinkedQueue cll = pkt.mListeners;
                    if( cll != null )
                        cll.remove( pListener );
                }
            }
        }
        catch( Exception e )
        { e.printStackTrace(); }
    }

    // Restarts the stall check with a new interval in milliseconds, used as both the first delay
    // and the period. With 10000, a stalled download is flagged within 10 seconds and cancelled 10
    // seconds after that.
    public void setFailureTimeOut( int pFailureTimeOut )
    {
        try
        {
            failureTimeOut = pFailureTimeOut;
            if( mTimer != null )
                mTimer.cancel();
            mTimer = new Timer( "DownloadChecker", true );
            if( timerTask != null )
                timerTask.cancel();
            createTimerTask();
            // A value of zero or below makes scheduleAtFixedRate throw; the exception is only
            // printed, and the new timer is left without a task.
            mTimer.scheduleAtFixedRate( timerTask, failureTimeOut, failureTimeOut );
        }
        catch( Exception e )
        { e.printStackTrace(); }
    }
}
