/*
 * Empty Otto bus event; on receiving it, EntryActivity shows its network error view.
 */
package com.torvatec.museum.otto;

public class NoNetworkEvent {

    public NoNetworkEvent() {

    }
}
