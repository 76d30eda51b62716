/*
 * A plain web page with its own default title; the URL extra and everything else come from
 * GameSupportWebviewFragment.
 */
package com.evdavan.sdk.ui.game;

/** The big-R service page of the player's last payment (the URL the server's query gave). */
public class GameBigRFragment extends GameSupportWebviewFragment {

    @Override
    protected String getDefaultTitle() {
        return getResString("lib_title_bigr");
    }
}
