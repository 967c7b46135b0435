package com.solrevo.mua.topic.ui;

import android.content.DialogInterface;

/**
 * Takes the category picked in PostTopicActivity's dialog: titles and keys are in the same order,
 * so the index of the picked title gives the category id to post.
 */
class CategoryChoiceListener implements DialogInterface.OnClickListener {

    private final PostTopicActivity activity;
    private final String[] titles;
    private final Integer[] keys;

    CategoryChoiceListener(PostTopicActivity activity, String[] titles, Integer[] keys) {
        this.activity = activity;
        this.titles = titles;
        this.keys = keys;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.selectedCategoryIndex = which;
        activity.categoryId = keys[which];
        activity.mTextCatagory.setText(titles[which]);
        dialog.dismiss();
    }
}
