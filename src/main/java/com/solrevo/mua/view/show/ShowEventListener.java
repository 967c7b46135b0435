/*
 * Callbacks for the comment, share and delete actions on a Show; onComment also receives a
 * position.
 */
package com.solrevo.mua.view.show;

import com.solrevo.mua.api.pojo.Show;

public interface ShowEventListener {
    void onComment(Show show, int position);

    void onShare(Show show);

    void onDelete(Show show);
}
