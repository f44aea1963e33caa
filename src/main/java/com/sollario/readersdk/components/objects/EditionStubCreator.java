package com.sollario.readersdk.components.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable factory behind EditionStub.CREATOR: it rebuilds one stub through the protected Parcel
 * constructor and allocates typed arrays.
 */
final class EditionStubCreator implements Parcelable.Creator<EditionStub> {
  @Override
  public EditionStub createFromParcel(Parcel parcel) {
    return new EditionStub(parcel);
  }

  @Override
  public EditionStub[] newArray(int size) {
    return new EditionStub[size];
  }
}
