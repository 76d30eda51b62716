/*
 * One shared payment record: set writes both fields, the getters read them, and volatile makes
 * each write visible across threads.
 */
package com.evdavan.sdk.floatwindow;

/** The last finished payment (game id, cp order id), set by the pay helper; loadBigRState queries it. */
public class BigRState {

    private static final BigRState INSTANCE = new BigRState();

    private volatile int gameId;
    private volatile String cpOrderId = "";

    private BigRState() {
    }

    public static BigRState getInstance() {
        return INSTANCE;
    }

    public void set(int gameId, String cpOrderId) {
        this.gameId = gameId;
        // A null order id is stored as an empty string, so getCpOrderId never returns null.
        this.cpOrderId = cpOrderId == null ? "" : cpOrderId;
    }

    public int getGameId() {
        return gameId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }
}
