/*
 * ButterKnife binding for ReceiveBaseActivity: bind finds the required view ac_normal_recview in
 * the source, failing if it is absent, casts it and assigns it to mRecView, while unbind sets the
 * field back to null.
 */
package com.drabeVan.dvr.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.drabeVan.dvr.R;

public class ReceiveBaseActivity$$ViewBinder<T extends ReceiveBaseActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ac_normal_recview, "field 'mRecView'");
    target.mRecView = finder.castView(view, R.id.ac_normal_recview, "field 'mRecView'");
  }

  @Override
  public void unbind(T target) {
    target.mRecView = null;
  }
}
