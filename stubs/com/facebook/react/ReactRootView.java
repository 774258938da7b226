// Stand-in for the React Native engine (com.facebook.react): not served for the JVM; holds only what this app calls.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The view a React application draws into. No JavaScript runs here, so it stays an empty
 * FrameLayout; each instance gets its own root tag.
 */
public class ReactRootView extends FrameLayout {

    private static final AtomicInteger NEXT_TAG = new AtomicInteger(1);

    private final int rootViewTag = NEXT_TAG.getAndIncrement();

    public ReactRootView(Context context) {
        super(context);
    }

    public int getRootViewTag() {
        return rootViewTag;
    }
}
