/*
 * Finds the view with id menuItem in source, failing if it is absent, and stores it in
 * MenuAdapter's menuItem field; reset sets it back to null.
 */
package com.alrovex.puzzle;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class MenuAdapter$$ViewInjector<T extends MenuAdapter> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.menuItem, "field 'menuItem'");
    target.menuItem = finder.castView(view, R.id.menuItem, "field 'menuItem'");
  }

  @Override public void reset(T target) {
    target.menuItem = null;
  }
}
