/*
 * A callback with no arguments, run when a share sheet closes.
 */
package com.torvatec.museum.interfaces;

public interface OnShareSheetClosed {

    void onShareSheetClosed();
}
