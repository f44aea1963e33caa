package com.sollario.readersdk.components.io;

import android.content.Context;

import com.sollario.readersdk.R;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.utils.StaticUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Page files live under filesDir/pdfs/<pubGuid>/<editionGuid>/, named by the MD5 of their URL. The
 * edition, page and timestamp maps are Java-serialized HashMaps in app-private files.
 */
public class SavedReaderContentIO
{
    //keys / file names
    public static final String SAVED_EDITIONS = "savedEditions.bodge";
    public static final String SAVED_EDITION_PAGES = "savedEditionPages.bodge";
    public static final String TIMESTAMPS = "editionPageTimeStamp";

    /**
     * Deletes every file in the edition folder except those whose name matches the MD5 of a saved
     * page's pdf URL or cover URL. The folder itself is kept.
     */
    public static void deleteEdition(Context mCon, EditionStub mToDelete)
    {
        try
        {
            if(mToDelete != null)
            {
                //get the main folder
                String sPath = mCon.getFilesDir().toString() + "/pdfs/" + mToDelete.mPubGuid + "/" + mToDelete.mEditionGuid + "/";
                //get an array of everything within
                String[] mFilesToCheck = new File(sPath).list();
                // list() returns null for a missing folder, so nothing happens.
                if(mFilesToCheck != null && mFilesToCheck.length > 0)
                {
                    //get the saved pages
                    HashMap mSaved = loadSavedPages(mCon);
                    //list of file names to keep
                    ArrayList<String> mFilesWeKeep =  new ArrayList<String>();
                    // With no saved pages the keep list stays empty, and every file in the folder
                    // is deleted.
                    if(mSaved != null && mSaved.size() > 0)
                    {
                        //make a collection
                        Set set = mSaved.entrySet();
                        //itterate the saved pages
                        Iterator iter = set.iterator();
                        SavedReaderPage page = null;
                        Map.Entry me = null;
                        //make the format for the cover images to path
                        String sFormat = mCon.getString(R.string.urls_getImage) + "h=" + ReaderManager.mEditionCoverSize + "&eid=";
                        //itterate all the pages
                        while(iter.hasNext())
                        {
                            //get the next key
                            me = (Map.Entry) iter.next();
                            //get the saved page
                            page = (SavedReaderPage) me.getValue();
                            //make sure we haev a page
                            if(page != null)
                            {
                                //add this pages pdfpath md5 hash
                                mFilesWeKeep.add(StaticUtils.makeMd5(page.pdfUrl));
                                //add its title page path file md5 hash - build up the url following the formation of any requests from server
                                mFilesWeKeep.add(StaticUtils.makeMd5(sFormat + page.editionGuid + "&pnum=" + page.pageNumber + "&pguid=" + page.publicationGuid));
                            }
                        }
                        //trim the array down
                        mFilesWeKeep.trimToSize();
                    }
                    //scan the selected files
                    String mNextFile = null;
                    //check current list against the folder files
                    int fileCount = mFilesToCheck.length;
                    // Only direct entries are checked, and File.delete fails on a non-empty
                    // subfolder.
                    for(int k = 0; k < fileCount; k++)
                    {
                        //get the next file name
                        mNextFile = mFilesToCheck[k];
                        //should this file be kept?
                        if(!mFilesWeKeep.contains(mNextFile))
                        {
                            //remove
                            new File(sPath + mNextFile).delete();
                        }
                    }
                }
            }
        }
        catch (Exception f)
        {
            f.printStackTrace();
        }
    }

    /**
     * Removes the page's pdf file only when its edition is not in the saved editions. A page of a
     * saved edition keeps its file. The saved-pages map and cover file are not touched.
     */
    public static void deletePage(Context mCon, SavedReaderPage mPageToDelete)
    {
        try
        {
            if(mPageToDelete != null)
            {
                //the filepath
                String sPath = mCon.getFilesDir().toString() + "/pdfs/" + mPageToDelete.publicationGuid + "/" + mPageToDelete.editionGuid + "/";
                File mFolder = new File(sPath);
                //the file name
                String sFileName = StaticUtils.makeMd5(mPageToDelete.pdfUrl);
                //the filepath + folder
                File toDelete = new File(sPath + sFileName);
                //get the saved editions to see if the page we are deleting belongs to a full edition
                HashMap mEditions = loadSavedEditions(mCon);
                // With no saved editions, the page file is always removed if present.
                if(mEditions != null && mEditions.size() > 0)
                {
                    //see whether the edition exists within the saved editions
                    EditionStub page = (EditionStub)mEditions.get(mPageToDelete.editionGuid);
                    //if the edition is not found remove the page because it is set to be manually deleted
                    if(page == null && toDelete.exists())
                        toDelete.delete();
                }
                else if(toDelete.exists())
                    toDelete.delete();
            }
        }
        catch (Exception f)
        {
            f.printStackTrace();
        }
    }

    /**
     * Total bytes under the edition folder. Returns 0 if the folder is missing or reading fails.
     */
    public static long getEditionDownloadSize(Context mCon, String sPubGuid, String sEditionGuid)
    {
        long folderSizeBytes = 0;
        try
        {
            String sPath = mCon.getFilesDir().toString() + "/pdfs/" + sPubGuid + "/" + sEditionGuid + "/";
            File mFolder = new File(sPath);
            if(mFolder.isDirectory())
            {
                folderSizeBytes = getSizeForDile(mFolder);
            }
        }
        catch (Exception f)
        {
            f.printStackTrace();
        }
        return folderSizeBytes;
    }

    /**
     * Sums file lengths under a directory recursively; a plain file returns its own length.
     */
    protected static long getSizeForDile(File dir)
    {
        try
        {
            if (dir != null && dir.isDirectory())
            {
                File[] fileList = dir.listFiles();
                if(fileList != null && fileList.length > 0)
                {
                    long fileSize = 0;
                    int fileCount = fileList.length;
                    for (int i = 0; i < fileCount; i++)
                    {
                        // Recursive call if it's a directory
                        fileSize += getSizeForDile(fileList[i]);
                    }
                    return fileSize;
                }
                return 0;
            }
            // Return the file size
            return dir.length();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    //loaders

    public static HashMap loadSavedEditions(Context mCon)
    {
        try
        {
            HashMap mData = null;
            //the saved editions - used for mapping the pages downloaded to include editions user has requested to save
            File mFile = mCon.getFileStreamPath(SAVED_EDITIONS);
            //load the file into memory
            if(mFile.exists())
            {
                FileInputStream fIn = new FileInputStream(mFile);
                try
                {
                    ObjectInputStream oIn = new ObjectInputStream(fIn);
                    //get the object
                    Object object = oIn.readObject();
                    //cast into the format needed
                    mData = object instanceof HashMap ? (HashMap) object : null;
                    //close the streams
                    oIn.close();
                }
                finally
                {
                    fIn.close();
                }
            }
            else
                mData = new HashMap();
            return mData;
        }
        catch (Exception f)
        {
            f.printStackTrace();
        }
        return new HashMap();
    }

    /**
     * Saved pages whose values are SavedReaderPage. Same empty-map and null rules as
     * loadSavedEditions.
     */
    public static HashMap loadSavedPages(Context mCon)
    {
        try
        {
            HashMap mData = null;
            //the saved pages
            File mFile = mCon.getFileStreamPath(SAVED_EDITION_PAGES);
            //load the file into memory
            if(mFile.exists())
            {
                FileInputStream fIn = new FileInputStream(mFile);
                try
                {
                    ObjectInputStream oIn = new ObjectInputStream(fIn);
                    //get the object
                    Object object = oIn.readObject();
                    //cast into the format needed
                    mData = object instanceof HashMap ? (HashMap) object : null;
                    //close the streams
                    oIn.close();
                }
                finally
                {
                    fIn.close();
                }
            }
            else
                mData = new HashMap();
            return mData;
        }
        catch (Exception f)
        {
            f.printStackTrace();
        }
        return new HashMap();
    }

    /**
     * Same empty-map and null rules as the other loaders.
     */
    public static HashMap loadTimeStamps(Context mCon)
    {
        try
        {
            HashMap mData = null;
            //the saved timestamps
            File mFile = mCon.getFileStreamPath(TIMESTAMPS);
            //load the file into memory
            if(mFile.exists())
            {
                FileInputStream fIn = new FileInputStream(mFile);
                try
                {
                    ObjectInputStream oIn = new ObjectInputStream(fIn);
                    //get the object
                    Object object = oIn.readObject();
                    //cast into the format needed
                    mData = object instanceof HashMap ? (HashMap) object : null;
                    //close the streams
                    oIn.close();
                }
                finally
                {
                    fIn.close();
                }
            }
            else
                mData = new HashMap();
            return mData;
        }
        catch (Exception f)
        {
            f.printStackTrace();
        }
        return new HashMap();
    }

    /**
     * Overwrites the whole file with one serialized object, so data must be Serializable. Opening
     * the stream empties the file first, so a failed write leaves it unreadable, and the loaders
     * then return an empty map.
     */
    public static void saveToFile(Context mCon, Object data, String mFileID)
    {
        try
        {
            //the save file
            File mFile = mCon.getFileStreamPath(mFileID);
            //output buffers
            FileOutputStream fOut = new FileOutputStream(mFile);
            try
            {
                ObjectOutputStream oOut = new ObjectOutputStream(fOut);
                //write the data to file for next use
                oOut.writeObject(data);
                //close the streams
                oOut.close();
            }
            finally
            {
                fOut.close();
            }
        }
        catch (Exception f)
        {
            f.printStackTrace();
        }
    }
}
