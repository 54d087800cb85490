/*
 * A LinearLayout that fills itself from the rich_text_actions layout. All four constructors pass
 * to the same setupView, so it works whether the view is built in code or from XML.
 */
package com.zalrenex.maas360.android.richtexteditor;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class RichTextActions extends LinearLayout {
        private Context mContext;
        private LayoutInflater mInflater;
        public RichTextActions(Context context) {
            super(context);
            setupView(context);
        }

        public RichTextActions(Context context, AttributeSet attrs) {
            super(context, attrs);
            setupView(context);
        }

        public RichTextActions(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            setupView(context);
        }

        /**
         * The four-argument superclass constructor exists only from Lollipop, hence the API
         * annotation.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public RichTextActions(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            setupView(context);
        }

        private void setupView(Context context) {
            this.mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With attachToRoot true, the layout's views become children of this LinearLayout.
            mInflater.inflate(R.layout.rich_text_actions, this, true);
        }
}
