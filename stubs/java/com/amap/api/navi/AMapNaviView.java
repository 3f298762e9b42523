// Stand-in for the AMap navigation map view: no map, it shows the text it is given.
package com.amap.api.navi;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class AMapNaviView extends TextView {

    public AMapNaviView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }
}
