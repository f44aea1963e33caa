/*
 * Runs on an AsyncTask worker thread. doInBackground creates the edition folder, checks that the
 * zip exists and passes it to PS_UnZipper, whose anonymous listener turns the unzip callbacks into
 * ProgressListener calls. setTotal and setCurrent share totalFiles and oldProgress through the
 * task's fields, so a percentage is only meaningful once setTotal has run. edition, fileName and
 * application are read inside doInBackground and must be set before execute(); a null among them
 * ends in the catch, which reports interupted().
 */
package com.sollario.readersdk.readertools;

import android.app.Application;
import android.os.AsyncTask;

import com.sollario.httputils.filemanager.PS_UnZipper;
import com.sollario.httputils.filemanager.PS_UnZipper.PS_UnZipListener;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;

import java.io.File;

/**
 * Background task that extracts the edition zip at fileName into the app's files directory under
 * pdfs/<pubGuid>/<editionGuid>/. Results reach progressListener through the unzip callbacks (a missing zip or an error: interupted);
 * the task itself returns nothing.
 */
public class EditionUnZipper extends AsyncTask<Void, Void, Void> {
    public EditionStub edition;
    public String fileName;
    public Listeners.ProgressListener progressListener;
    public Application application;
    protected static String TAG = EditionUnZipper.class.getSimpleName();
    protected int progress;
    protected int totalFiles;
    protected int oldProgress;

    /**
     * Errors are printed and swallowed, and the boolean from delete() is ignored, so a zip that
     * cannot be removed stays on disk and the listener is not told.
     */
    protected void deleteZip(String fileName) {
        try {
            File file = new File(fileName);
            if (file != null)
                file.delete();
        } catch (Exception e) {
            if (e != null)
                e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // For pub "p1" and edition "e7" this gives <filesDir>/pdfs/p1/e7/ with a trailing
            // slash, the extraction target passed to PS_UnZipper below.
            final String pFolder = application.getFilesDir().toString() + "/pdfs/" + edition.mPubGuid + "/" + edition.mEditionGuid + "/";
            File nFile = new File(pFolder);
            if (!nFile.exists())
                nFile.mkdirs();

            File checkFile = new File(fileName);
            if (checkFile.exists()) {

                //Extract
                File renderDirFile = new File(pFolder);
                if (!renderDirFile.exists()) {
                    renderDirFile.mkdirs();
                }
                // The first argument is fileName with every ".zip" removed, so /x/ed.zip becomes
                // /x/ed.
                PS_UnZipper unzipper = new PS_UnZipper(fileName.replace(".zip", ""), "", pFolder, new PS_UnZipListener() {

                    @Override
                    public void unZipError(Exception exception) {
                        exception.printStackTrace();
                        if (progressListener != null)
                            progressListener.interupted();
                    }

                    @Override
                    public void setTotal(int pages) {
                        totalFiles = pages;
                    }

                    @Override
                    public void setCurrent(int progressPage) {
                        // Repeated reports of the same page are dropped, and because oldProgress
                        // starts at 0, a first report of page 0 is dropped too. Example: page 3
                        // with totalFiles 12 gives (3/12)*100 = 25.
                        if (oldProgress != progressPage) {
                            int progress = (int) (((double) progressPage / (double) totalFiles) * 100);
                            if (progressListener != null)
                                progressListener.updateProgress(progress);
                            oldProgress = progressPage;
                        }
                    }

                    @Override
                    public void finishedSuccessfully() {
                        // The zip is deleted before finished() is called, so a listener that looks
                        // for the zip afterwards will not find it.
                        deleteZip(fileName);
                        if (progressListener != null)
                            progressListener.finished();
                    }

                    @Override
                    public void progressBarUpdate(int i) {
                    }

                    @Override
                    public void progressBarMax(int i) {

                    }
                });
                unzipper.unzip();
            } else if (progressListener != null)
                progressListener.interupted();


        } catch (Exception e) {
            if (e != null)
                e.printStackTrace();
            if (progressListener != null)
                progressListener.interupted();
        }
        return null;
    }

}
