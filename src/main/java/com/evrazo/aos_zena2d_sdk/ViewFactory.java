/*
 * A lazily created shared factory. It builds an ImageView that shows a drawable resource, with
 * wrap-content RelativeLayout params so the view takes its image's size inside a RelativeLayout
 * parent.
 */
package com.evrazo.aos_zena2d_sdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

class ViewFactory {
    private static ViewFactory instance;

    static ViewFactory getInstance() {

        if (null == instance) {
            instance = new ViewFactory();
        }
        return instance;
    }

    ImageView createImageView(Activity activity, int resId) {

        ImageView imageView = new ImageView(activity);

        imageView.setImageResource(resId);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return imageView;
    }
}
