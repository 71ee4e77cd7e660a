/*
 * Finds the view with id gridview in source, failing if it is absent, and stores it in
 * MainActivity's gridview field; reset sets the field back to null.
 */
package com.alrovex.puzzle;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

public class MainActivity$$ViewInjector<T extends MainActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridview, "field 'gridview'");
    target.gridview = finder.castView(view, R.id.gridview, "field 'gridview'");
  }

  @Override public void reset(T target) {
    target.gridview = null;
  }
}
