/*
 * Base Parcelable whose Parcel constructor calls readFromParcel and whose writeToParcel calls
 * writeFields. Both hooks do nothing here, so an override must read fields in the same order it
 * writes them.
 */
package com.evlalin.utility;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseParcelable implements Parcelable {

    public BaseParcelable() {}

    public BaseParcelable(Parcel in) {
        readFromParcel(in);
    }

    protected void readFromParcel(Parcel src) {

    }

    protected void writeFields(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel lookups read this static field, and it always rebuilds a plain BaseParcelable through
     * BaseParcelableCreator.
     */
    public final static Creator<BaseParcelable> CREATOR = new BaseParcelableCreator();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeFields(dest, flags);
    }


}
