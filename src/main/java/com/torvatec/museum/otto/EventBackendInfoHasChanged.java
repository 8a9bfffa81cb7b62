/*
 * Empty Otto bus event; on receiving it, EntryActivity opens the main screen.
 */
package com.torvatec.museum.otto;

public class EventBackendInfoHasChanged {

    public EventBackendInfoHasChanged() {

    }

}
