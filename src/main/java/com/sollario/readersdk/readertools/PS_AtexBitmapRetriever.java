/*
 * Downloads a file from a URL on a background thread into the app cache directory and hands the
 * local path to a listener. doInBackground builds a cache path from the URL and extension. If that
 * file already exists, it returns the path at once; otherwise it streams the HTTP GET response
 * into the file. onPostExecute then calls finished with the path, or cancelled when the result is
 * null.
 */
package com.sollario.readersdk.readertools;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PS_AtexBitmapRetriever extends AsyncTask<Object, Void, String> {

    private Context context;
    private String urlStr;
    private AtexBitmapRetrieverListener listener;
    private String fileExt;

    public PS_AtexBitmapRetriever(Context context, String urlStr, String fileExt, AtexBitmapRetrieverListener listener) {
        this.context = context;
        this.urlStr = urlStr;
        this.listener = listener;
        this.fileExt = fileExt;
    }

    private static String normalizeUrl(String url) {
        return url.replace(".", "").replace("/", "");
    }

    @Override
    protected String doInBackground(Object[] objects) {
        String path = context.getCacheDir()+"/"+normalizeUrl(urlStr)+ "."+fileExt;
        File file = new File(path);
        // An existing cached copy skips the network request entirely, and the file saved earlier
        // is reused as is.
        if(file.exists()){
            return path;
        }
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlStr);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            try {
                OutputStream outputStream = new FileOutputStream(file);
                try {
                    try {
                        byte[] buffer = new byte[1024];
                        int bytesRead = 0;

                        // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }

                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    // Removes the partly written file so that the existence check above does not
                    // later return an incomplete download as a hit.
                    file.delete();
                    return null;
                }
            } finally {
                inputStream.close();
            }
            return path;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String uri) {
        super.onPostExecute(uri);
        if (uri != null) {
            if(listener != null)listener.finished(uri);
        } else {
            if(listener != null)listener.cancelled();
        }
        // Dropping the listener after the single callback releases the reference and means it is
        // notified at most once per task.
        listener = null;
    }

    public interface AtexBitmapRetrieverListener {

        /**
         * Bitmap retrieved and saved successfully, returns the path on the device
         */
        void finished(String path);

        /**
         * Unable to retrieve the bitmap successfully
         */
        void cancelled();

    }
}
