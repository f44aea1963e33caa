/*
 * Downloads one file from a URL on a background thread into the app's files directory under
 * pdfs/<publication>/<edition>/<pid>, reporting percentage progress and a final success or failure
 * to a progress listener. doInBackground does the transfer and checks for cancellation between
 * every network step and after each chunk read. onProgressUpdate, onPostExecute and onCancelled
 * then run on the main thread and share the file and listener fields with it. When resumeSupported
 * is set, an existing partial file is continued with an HTTP Range request; otherwise an existing
 * file is either accepted as complete or deleted.
 */
package com.sollario.readersdk.components.downloads;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.URLUtil;

import com.sollario.readersdk.components.Listeners;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class AssetDownloader extends AsyncTask<String, Integer, Boolean> {

    /**
     * While false (its value here), any file already at the target path is accepted or deleted
     * before connecting, so the Range branch below is only reached with this set; the catch block
     * and onCancelled delete partial data only while it is false.
     */
    protected boolean resumeSupported = false;
    private File file;
    private RandomAccessFile outFile;

    private Context context;
    private String pid;
    private Listeners.ProgressListener progressListener;
    protected String editionGuid, publicationGuid;

    public AssetDownloader(String pubGuid, String editionGuid, String pid, Context context, Listeners.ProgressListener progressListener) {
        this.progressListener = progressListener;
        this.context = context;
        this.pid = pid;
        this.publicationGuid = pubGuid;
        this.editionGuid = editionGuid;
    }

    /**
     * params[0] must be the URL. An invalid URL skips the whole block and, unless the task was
     * cancelled, still reaches the final return of true.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        HttpURLConnection connection = null;
        BufferedInputStream input = null;
        try {
            if (URLUtil.isValidUrl(params[0])) {
                publishProgress(0);

                String folderPath = context.getFilesDir() + "/pdfs/" + publicationGuid + "/" + editionGuid + "/";
                File fileEdition = new File(folderPath);
                // mkdirs creates every missing parent folder and has no effect when the folder
                // already exists.
                fileEdition.mkdirs();

                //URL isValid so create file
                String path = folderPath + pid;
                file = new File(path);
                //Check Cancelled
                if (this.isCancelled()) {
                    return false;
                }

                //Initialise Connection
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                int initialSize = 0;
                // Example with resume off: a 250000-byte file returns true without any request,
                // while a 600-byte file is deleted and fetched again; the finally block still
                // disconnects the connection opened above.
                if (!resumeSupported && file.exists()) {
                    //File found and resume not supported, either corrupt or fully downloaded
                    if (file.length() > 1000){
                        //File has more than min page content, assume it is complete
                        return true;
                    }else{
                        //File corrupt
                        file.delete();
                    }
                }

                //Check Cancelled
                if (this.isCancelled()) {
                    return false;
                }

                // Example: a 5000-byte file gives initialSize 3976 and the header bytes=3976-, so
                // its last 1024 bytes are fetched again and overwritten; a 600-byte file asks for
                // bytes=600-.
                if (file.exists()) {
                    if (file.length() >= 1024) {
                        //File has content, ask server to start 1024 bytes before its end to ensure no gaps
                        initialSize = (int) file.length() - 1024;
                    } else {
                        //File has very little content ask server start from that position
                        initialSize = (int) file.length();
                    }
                    //Add resume header
                    connection.setRequestProperty("Range", "bytes=" + initialSize + "-");
                }

                //Check Cancelled
                if (this.isCancelled()) {
                    return false;
                }

                connection.connect();

                //Check Cancelled
                if (this.isCancelled()) {
                    return false;
                }

                //Get response code
                int responseCode = connection.getResponseCode();

                //Check Cancelled
                if (this.isCancelled()) {
                    return false;
                }

                // Any other code, such as 206 for an honoured range, keeps initialSize; error
                // codes are not checked here, and getInputStream throws for 4xx and 5xx responses,
                // which lands in the catch block.
                if (responseCode == 200) {

                    if (file.exists()) {
                        //If 200 response and file exists then the server ignored the range, start over
                        file.delete();
                        initialSize = 0;
                    }
                }

                //Check Cancelled
                if (this.isCancelled()) {
                    return false;
                }

                int bufferSize = 8192;
                input = new BufferedInputStream(connection.getInputStream(), bufferSize);
                //Size of where to download to
                int countTo = initialSize + connection.getContentLength();
                //Data container for temporary bytes
                byte data[] = new byte[1024];
                int count;
                // Counts reads since the last progress update.
                int countStatic = 0;

                //Check Cancelled
                if (this.isCancelled()) {
                    return false;
                }

                // Mode rw creates a missing file and keeps existing bytes, so writing starts at
                // the resume point and overwrites from there on.
                outFile = new RandomAccessFile(path, "rw");
                outFile.seek(initialSize);
                while ((count = input.read(data, 0, 1024)) != -1) {
                    outFile.write(data, 0, count);
                    initialSize += count;
                    countStatic++;
                    // Progress is published after every 11 reads. Example: a fresh download with
                    // content length 100000 reaches initialSize 11264 after 11 full reads, so
                    // percent is 100 / 100000 * 11264 = 11.264, sent as 11.
                    if (countStatic > 10) {
                        float percent = 100.0F / countTo;
                        percent = percent * initialSize;
                        publishProgress((int) percent);
                        countStatic = 0;
                    }
                    //Check Cancelled
                    if (this.isCancelled()) {
                        // After the loop ends and finally runs, the cancellation check at the end
                        // deletes the file.
                        break;
                    }
                }
                outFile.close();
                input.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // file is still null if the exception came before the target path was built.
            if (!resumeSupported && file != null) {
                //Partial download cannot be resumed so delete
                file.delete();
            }
            return false;
        } finally {
            // Closing is repeated here so early returns and exceptions also release the streams
            // and the connection; errors from closing an already closed stream are ignored.
            try { if (outFile != null) outFile.close(); } catch (Exception ignored) {}
            try { if (input != null) input.close(); } catch (Exception ignored) {}
            if (connection != null) connection.disconnect();
        }
        //Check Cancelled
        if (this.isCancelled()) {
            //Download interrupted so delete
            if (file != null) {
                // This deletion happens whatever resumeSupported is set to.
                file.delete();
            }
            return false;
        }
        return true;
    }

    /**
     * AsyncTask calls this instead of onPostExecute once the task is cancelled, so a cancelled
     * download gives the listener neither finished nor interupted.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (!resumeSupported && file != null) {
            //Download interrupted so delete
            file.delete();
        }
        context = null;
        file = null;
    }

    /**
     * Notifies the listener once and then drops it, so any later call does nothing.
     */
    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (progressListener != null) {
            if (success) {
                //Complete
                progressListener.finished();
            } else {
                //Failed
                progressListener.interupted();
            }
        }
        progressListener = null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * progress[0] is the single percentage passed to publishProgress, 0 at the start; updates that
     * arrive after cancellation are dropped.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if ((!isCancelled()) && (progressListener != null)) {
            progressListener.updateProgress(progress[0]);
        }
    }

}
