/*
 * Carries one coins order id through a Parcel: writeToParcel writes the long and CREATOR reads it
 * back, so any added field must be written and read in the same order.
 */
package com.evdavan.pay.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** An order paid with the player's coins; travels to the coins page in its arguments. */
public class EvdavanCoinsOrder implements Parcelable {

    /**
     * Has no setter; it gets a value only through CREATOR or code that writes the field directly.
     */
    private long orderId;

    public long getOrderId() {
        return orderId;
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(orderId);
    }

    public static final Creator<EvdavanCoinsOrder> CREATOR = new Creator<EvdavanCoinsOrder>() {
        @Override
        public EvdavanCoinsOrder createFromParcel(Parcel in) {
            EvdavanCoinsOrder order = new EvdavanCoinsOrder();
            order.orderId = in.readLong();
            return order;
        }

        @Override
        public EvdavanCoinsOrder[] newArray(int size) {
            return new EvdavanCoinsOrder[size];
        }
    };
}
