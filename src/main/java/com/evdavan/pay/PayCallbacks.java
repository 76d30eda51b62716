/*
 * Groups the two listener interfaces a payment reports through: Expired for a lost session and
 * Result for the closing status; PayHelper keeps one of each per PaySession.
 */
package com.evdavan.pay;

/** What the game side hears from a payment. */
public class PayCallbacks {

    /** The server said the player's session expired while paying. */
    public interface Expired {
        void onExpired();
    }

    /**
     * The pay page closed: -1 no order was made, else the last status (0 order made, 1 order
     * failed, 2 paid, 3 payment failed).
     */
    public interface Result {
        void onResult(int status);
    }
}
