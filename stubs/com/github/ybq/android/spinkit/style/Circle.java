/*
 * Stand-in for SpinKit's Circle animation, which is not served: one solid circle.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class Circle extends ShapeDrawable {

    public Circle() {
        super(new OvalShape());
        getPaint().setColor(0xFF1E88E5);
    }
}
