package com.solrevo.mua.topic.ui;

import android.content.DialogInterface;

/**
 * The cancel button of PostTopicActivity's category dialog: closes it and keeps the category
 * chosen before.
 */
class CancelClickListener implements DialogInterface.OnClickListener {

    CancelClickListener(PostTopicActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
