package com.sollario.readersdk.components.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable factory behind EditionCover.CREATOR: it rebuilds one cover through the protected
 * Parcel constructor and allocates typed arrays.
 */
final class EditionCoverCreator implements Parcelable.Creator<EditionCover> {
  @Override
  public EditionCover createFromParcel(Parcel parcel) {
    return new EditionCover(parcel);
  }

  @Override
  public EditionCover[] newArray(int size) {
    return new EditionCover[size];
  }
}
