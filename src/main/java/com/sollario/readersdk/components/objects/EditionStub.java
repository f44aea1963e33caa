/*
 * Describes an edition with seven string fields and moves it three ways: as a Parcel, through Java
 * serialization, and as a '#'-joined string. toString joins the fields in declaration order and
 * fromString splits them back by index, so the two methods are a pair. The Parcel writer and the
 * Parcel constructor likewise share one order. EDITION is the Bundle key the DPS fragment uses to
 * save this object, and the other constants are plain key names exposed for callers.
 */
package com.sollario.readersdk.components.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class EditionStub implements Parcelable, Serializable {

    public String mName;
    public String mDate;
    public String mEditionGuid;
    public String mPageCount;
    public String mLastModified;
    public String mPubName;
    public String mPubGuid;

    /**
     * Fixed so that serialized stubs stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 5877080838677090722L;

    public static final String EDITION_NAME = "name";
    public static final String EDITION_DATE = "date";
    public static final String EDITION_GUID = "editionguid";
    public static final String EDITION_PAGES = "pages";
    public static final String EDITION_LASTMODIFIED = "lastmodified";
    public static final String EDITION_PUB_NAME = "pubname";
    public static final String EDITION_PUB_GUID = "pubGUID";

    public static final String EDITION = "edition";

    public EditionStub() {
    }

    /**
     * Any failure, such as null input or fewer than seven parts, is caught, logged and returns
     * null, so callers must check the result. split drops trailing empty strings, so
     * "a#b#c#d#e#f#" yields only six parts, data[6] throws, and the result is null. Parts beyond
     * the seventh are ignored, and a '#' inside any field shifts every later field.
     */
    public static EditionStub fromString(String stub) {
        try{
            EditionStub editionStub = new EditionStub();
            String[] data = stub.split("#");
            editionStub.mName = data[0];
            editionStub.mDate = data[1];
            editionStub.mEditionGuid = data[2];
            editionStub.mPageCount = data[3];
            editionStub.mLastModified = data[4];
            editionStub.mPubName = data[5];
            editionStub.mPubGuid = data[6];
            return editionStub;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append(mName);builder.append("#");
        builder.append(mDate);builder.append("#");
        builder.append(mEditionGuid);builder.append("#");
        builder.append(mPageCount);builder.append("#");
        builder.append(mLastModified);builder.append("#");
        builder.append(mPubName);builder.append("#");
        builder.append(mPubGuid);
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mDate);
        dest.writeString(mEditionGuid);
        dest.writeString(mPageCount);
        dest.writeString(mLastModified);
        dest.writeString(mPubName);
        dest.writeString(mPubGuid);

    }

    public static final Creator CREATOR = new EditionStubCreator();

    /**
     * Must read in the same order that writeToParcel writes.
     */
    protected EditionStub(Parcel in) {
        mName = in.readString();
        mDate = in.readString();
        mEditionGuid = in.readString();
        mPageCount = in.readString();
        mLastModified = in.readString();
        mPubName = in.readString();
        mPubGuid = in.readString();
    }
}
