/*
 * Joins two PDFs into one document saved at renameTo, using a fresh document for any side whose
 * path is empty or does not exist. All pages of pdf1 are inserted at position 0 and all of pdf2 at
 * position 1 of a new PDFDoc. The method returns true only when the save and every close succeed;
 * otherwise it returns false.
 */
package com.sollario.readersdk.readertools;

import android.text.TextUtils;

import com.soldebex.pdf.PDFDoc;

import java.io.File;

public class PDFUtils {
    public static boolean makeDoublePage(String pdf1, String pdf2, String renameTo) {
        PDFDoc mainDoc = null;
        PDFDoc firstDoc = null;
        PDFDoc secondDoc = null;
        try {
            mainDoc = new PDFDoc();

            // For an empty or missing path, pageCreate() is called on a new PDFDoc, and whatever
            // page count it then reports is inserted, so that side comes from an otherwise empty
            // document.
            if (!TextUtils.isEmpty(pdf1)) {
                if ((new File(pdf1)).exists()) {
                    firstDoc = new PDFDoc(pdf1);
                    firstDoc.initSecurityHandler();
                    mainDoc.insertPages(0, firstDoc, 1, firstDoc.getPageCount(), 0, null);
                } else {
                    firstDoc = new PDFDoc();
                    firstDoc.initSecurityHandler();
                    firstDoc.pageCreate();
                    int pCount = firstDoc.getPageCount();
                    mainDoc.insertPages(0, firstDoc, 1, pCount, 0, null);
                }
            } else {
                firstDoc = new PDFDoc();
                firstDoc.initSecurityHandler();
                firstDoc.pageCreate();
                int pCount = firstDoc.getPageCount();
                mainDoc.insertPages(0, firstDoc, 1, pCount, 0, null);
            }

            if (!TextUtils.isEmpty(pdf2)) {
                if ((new File(pdf2)).exists()) {
                    secondDoc = new PDFDoc(pdf2);
                    secondDoc.initSecurityHandler();
                    mainDoc.insertPages(1, secondDoc, 1, secondDoc.getPageCount(), 0, null);
                } else {
                    secondDoc = new PDFDoc();
                    secondDoc.initSecurityHandler();
                    secondDoc.pageCreate();
                    int pCount = secondDoc.getPageCount();
                    mainDoc.insertPages(1, secondDoc, 1, pCount, 0, null);
                }
            } else {
                secondDoc = new PDFDoc();
                secondDoc.initSecurityHandler();
                secondDoc.pageCreate();
                int pCount = secondDoc.getPageCount();
                mainDoc.insertPages(1, secondDoc, 1, pCount, 0, null);
            }

            // Saved with flags 0; the source documents stay open until the save has finished and
            // are closed after it.
            mainDoc.save(renameTo, 0, null);
            firstDoc.close();
            secondDoc.close();

            mainDoc.close();

            return true;
        } catch (Exception e) {
            if (e != null)
                e.printStackTrace();
            // Every document opened before the failure is closed here. closeQuietly skips nulls
            // and swallows close errors, so a failing close cannot stop the method from returning
            // false.
            closeQuietly(firstDoc);
            closeQuietly(secondDoc);
            closeQuietly(mainDoc);
        }
        return false;
    }

    private static void closeQuietly(PDFDoc doc) {
        try {
            if (doc != null)
                doc.close();
        } catch (Exception ignored) {
        }
    }
}
