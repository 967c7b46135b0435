/*
 * Fills PostTopicActivity's four annotated view fields from the inflated layout, for
 * ButterKnife.bind, and clears them again. bind looks each id up with findRequiredView, which
 * fails when the id is absent, then casts the view to the field's type.
 */
package com.solrevo.mua.topic.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.solrevo.mua.R;

public class PostTopicActivity$$ViewBinder<T extends com.solrevo.mua.topic.ui.PostTopicActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_title, "field 'mEditTitle'");
    target.mEditTitle = finder.castView(view, R.id.edit_title, "field 'mEditTitle'");
    view = finder.findRequiredView(source, R.id.edit_note, "field 'mEditNote'");
    target.mEditNote = finder.castView(view, R.id.edit_note, "field 'mEditNote'");
    view = finder.findRequiredView(source, R.id.text_topic_catagory, "field 'mTextCatagory'");
    target.mTextCatagory = finder.castView(view, R.id.text_topic_catagory, "field 'mTextCatagory'");
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
  }

  /**
   * Nulls every field bind set, so the target no longer holds those views.
   */
  @Override public void unbind(T target) {
    target.mEditTitle = null;
    target.mEditNote = null;
    target.mTextCatagory = null;
    target.mImage = null;
  }
}
