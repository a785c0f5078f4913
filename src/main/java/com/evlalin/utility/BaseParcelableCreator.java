/*
 * Creator behind BaseParcelable.CREATOR. createFromParcel and newArray forward to create and
 * createArray, which build a BaseParcelable from the parcel or return an array whose elements are
 * all null.
 */
package com.evlalin.utility;

import android.os.Parcel;
import android.os.Parcelable;

final class BaseParcelableCreator implements Parcelable.Creator<BaseParcelable> {

    @Override
    public BaseParcelable createFromParcel(Parcel source) {
        return create(source);
    }

    @Override
    public BaseParcelable[] newArray(int size) {
        return createArray(size);
    }

    public BaseParcelable create(Parcel in) {
        return new BaseParcelable(in);
    }

    public BaseParcelable[] createArray(int size) {
        return new BaseParcelable[size];
    }


}
