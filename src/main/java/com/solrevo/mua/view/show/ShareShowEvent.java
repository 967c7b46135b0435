/*
 * Carries the Show to be shared in a single public field, set at construction.
 */
package com.solrevo.mua.view.show;

import com.solrevo.mua.api.pojo.Show;

public class ShareShowEvent {
    public Show showBean;

    public ShareShowEvent(Show showBean) {
        this.showBean = showBean;
    }
}
