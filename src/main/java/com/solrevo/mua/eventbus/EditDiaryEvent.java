/*
 * Carries either a position or a note; the other field stays 0 or null.
 */
package com.solrevo.mua.eventbus;

public class EditDiaryEvent {
    public int pos = 0;
    public String note;

    public EditDiaryEvent(int pos) {
        this.pos = pos;
    }

    public EditDiaryEvent(String note) {
        this.note = note;
    }
}
