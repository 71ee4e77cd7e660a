/*
 * ImageView subclass with only a context constructor, so it's built in code.
 */
package com.alrovex.puzzle;

import android.content.Context;
import android.widget.ImageView;

public class Puzzel extends ImageView {
    public Puzzel(Context context) {
        super(context);
    }
}
