/*
 * unzip blocks the thread that calls it. The listener gets each count twice, through setTotal and
 * progressBarMax and through setCurrent and progressBarUpdate, with the same numbers. Any error,
 * including a bad entry path or an exception from a listener callback, stops extraction and goes
 * to unZipError, and files already written stay in place.
 */
package com.sollario.httputils.filemanager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts the zip file at zipFile into destDir + subFolder, on the calling thread, reporting
 * setTotal(entries), setCurrent(n) per entry, then finishedSuccessfully() or unZipError(e).
 */
public class PS_UnZipper {

	public interface PS_UnZipListener {
		void unZipError(Exception exception);
		void setTotal(int total);
		void setCurrent(int current);
		void finishedSuccessfully();
		void progressBarUpdate(int i);
		void progressBarMax(int i);
	}

	protected final String mZipFile, mSubFolder, mDestDir;
	protected final PS_UnZipListener mListener;

	public PS_UnZipper(String zipFile, String subFolder, String destDir, PS_UnZipListener listener) {
		mZipFile = zipFile;
		// A null subFolder extracts straight into destDir.
		mSubFolder = subFolder == null ? "" : subFolder;
		mDestDir = destDir;
		mListener = listener;
	}

	public void unzip() {
		try {
			File dest = new File(mDestDir, mSubFolder);
			// The trailing separator makes the prefix test exact: a sibling folder such as
			// "dest-old" does not pass as inside "dest/".
			String destPath = dest.getCanonicalPath() + File.separator;
			ZipFile zip = new ZipFile(mZipFile);
			try {
				int total = zip.size(), current = 0;
				mListener.setTotal(total);
				mListener.progressBarMax(total);
				byte[] buf = new byte[8192];
				for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
					ZipEntry entry = entries.nextElement();
					File out = new File(dest, entry.getName());
					// Entry names whose canonical path falls outside the destination, such as
					// "../x", are rejected and end the whole unzip.
					if (!out.getCanonicalPath().startsWith(destPath))
						throw new java.io.IOException("Zip entry outside the target folder: " + entry.getName());
					if (entry.isDirectory()) {
						out.mkdirs();
					} else {
						// Parent folders are created because a file's entry may come before its
						// folder's entry, or without one.
						out.getParentFile().mkdirs();
						InputStream in = zip.getInputStream(entry);
						try {
							OutputStream os = new FileOutputStream(out);
							try {
								int len;
								while ((len = in.read(buf)) > 0)
									os.write(buf, 0, len);
							} finally {
								os.close();
							}
						} finally {
							in.close();
						}
					}
					// Folder entries are counted too, so current reaches zip.size() at the end.
					current++;
					mListener.setCurrent(current);
					mListener.progressBarUpdate(current);
				}
			} finally {
				zip.close();
			}
			mListener.finishedSuccessfully();
		} catch (Exception e) {
			mListener.unZipError(e);
		}
	}
}
