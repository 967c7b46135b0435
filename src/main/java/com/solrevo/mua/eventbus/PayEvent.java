/*
 * Event object carrying a single result string to its subscribers.
 */
package com.solrevo.mua.eventbus;

public class PayEvent {
    public String result;

    public PayEvent(String result) {
        this.result = result;
    }
}
