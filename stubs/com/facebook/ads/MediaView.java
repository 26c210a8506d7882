/* Stand-in for the Facebook Audience Network SDK's MediaView: an empty view the native ad colours. */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }
}
