/*
 * Carries one Exhibit, fixed at construction, as the payload of an Otto bus event; getExhibit
 * hands it back and is marked as an Otto producer.
 */
package com.torvatec.museum.application;

import com.torvatec.museum.datalayer.model.Exhibit;
import com.squareup.otto.Produce;

public class SearchViewClickEvent {

    private Exhibit mExhibit;

    public SearchViewClickEvent(Exhibit exhibit) {
        this.mExhibit = exhibit;
    }

    @Produce
    public Exhibit getExhibit() {
        return mExhibit;
    }
}
