/*
 * Carries a Sticker, or none when built with the no-argument constructor.
 */
package com.solrevo.mua.eventbus;

import com.solrevo.mua.api.pojo.Sticker;

public class RemoveStickerEvent {
    public Sticker sticker;

    public RemoveStickerEvent() {

    }

    public RemoveStickerEvent(Sticker sticker) {
        this.sticker = sticker;
    }
}
