/*
 * Builds a layout holding one child RelativeLayout that fills it. The child carries
 * Constants.WEB_VIEW_LAYOUT as its view id, so findViewById can look it up.
 */
package com.quadavio.webviewPlugin;

import android.content.Context;
import android.widget.RelativeLayout;

import com.quadavio.webviewPlugin.base.Constants;

public class WebviewLayout extends RelativeLayout {
    public WebviewLayout(Context context) {
        super(context);
        RelativeLayout relativeLayout = new RelativeLayout(context);
        LayoutParams matchParentLayoutLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(matchParentLayoutLayoutParams);
        relativeLayout.setId(Constants.WEB_VIEW_LAYOUT);
        this.addView(relativeLayout);
    }
}
