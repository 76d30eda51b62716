/*
 * Caches one passport for one user id behind a single lock, so a reader always sees a matching
 * pair.
 */
package com.evdavan.sdk.manager;

import com.evdavan.sdk.bean.ActivityWmPassport;

/**
 * The WM passport known to be bound to the logged-in player, so asking again needs no request.
 * refresh forgets it (the passport setting changed), and the next query asks the server.
 */
public class WmPassportManager {

    private static final WmPassportManager INSTANCE = new WmPassportManager();

    private long userId;
    private ActivityWmPassport passport;

    private WmPassportManager() {
    }

    public static WmPassportManager getInstance() {
        return INSTANCE;
    }

    /** The passport known for that player, or null when none is known. */
    public synchronized ActivityWmPassport getPassport(long userId) {
        // Example: after setPassport(42, p), getPassport(42) gives p and getPassport(7) gives
        // null; after refresh, both give null. A stored null passport also reads as null.
        return this.userId == userId ? passport : null;
    }

    public synchronized void setPassport(long userId, ActivityWmPassport passport) {
        this.userId = userId;
        this.passport = passport;
    }

    public synchronized void refresh() {
        userId = 0;
        passport = null;
    }
}
