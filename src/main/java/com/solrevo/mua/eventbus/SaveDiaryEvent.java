/*
 * Event object carrying one note string to its subscribers.
 */
package com.solrevo.mua.eventbus;

public class SaveDiaryEvent {

    public String note;
    public SaveDiaryEvent(String note) {
        this.note = note;
    }
}
