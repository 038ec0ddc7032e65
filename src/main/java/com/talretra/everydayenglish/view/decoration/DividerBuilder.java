package com.talretra.everydayenglish.view.decoration;

import android.content.Context;

/**
 * The list gap builder under the names the search screen calls: height is the gap's size.
 */
public class DividerBuilder extends com.talretra.everydayenglish.view.divider.DividerBuilder {

    public DividerBuilder(Context context) {
        super(context);
    }

    @Override
    public DividerBuilder color(int color) {
        super.color(color);
        return this;
    }

    public DividerBuilder height(int height) {
        super.size(height);
        return this;
    }
}
