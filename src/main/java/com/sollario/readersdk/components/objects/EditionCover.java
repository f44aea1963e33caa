/*
 * Parcelable record of six strings naming an edition, its publication, a cover and a page.
 * writeToParcel writes the fields in a fixed order and the Parcel constructor reads them back in
 * that same order, so the two must always change together. CREATOR hands out an
 * EditionCoverCreator, which calls that constructor.
 */
package com.sollario.readersdk.components.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class EditionCover implements Parcelable {

    public String editionguid;
    public String editionname;
    public String publicationguid;
    public String publicationname;
    public String cover;
    public String page;

    public EditionCover() {
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no special content flags are reported.
        return 0;
    }

    /**
     * Debug text only; a null field prints as the word "null".
     */
    public String printContents() {
        return "editionguid: " + editionguid + " & editionname: " + editionname +
                " & publicationguid: " + publicationguid + " & publicationname: " + publicationname +
                " & cover: " + cover + " & page: " + page;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(editionguid);
        dest.writeString(editionname);
        dest.writeString(publicationguid);
        dest.writeString(publicationname);
        dest.writeString(cover);
        dest.writeString(page);
    }

    /**
     * Android finds this field by name when it rebuilds an EditionCover from a Parcel.
     */
    public static final Creator CREATOR = new EditionCoverCreator();

    /**
     * Reads in exactly the write order; swapping two reads silently swaps those field values.
     */
    protected EditionCover(Parcel in) {
        editionguid = in.readString();
        editionname = in.readString();
        publicationguid = in.readString();
        publicationname = in.readString();
        cover = in.readString();
        page = in.readString();
    }
}
