/*
 * A TextView that applies the typeface held in the static MyApplication.texttypeface. Every
 * constructor applies it, so the view gets the same font whether it is inflated from XML or built
 * in code. The typeface reference is read only at construction, so MyApplication.texttypeface must
 * be set before any of these views is created, and later changes to it do not reach views that
 * already exist.
 */
package com.company.cuobuliao.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.company.cuobuliao.application.MyApplication;

public class ThinFontTextView extends AppCompatTextView {

    private Context mContext = null;
    Typeface texttypeface = null;

    public ThinFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (mContext == null) {
            mContext = context;
        }

        // Field initializers run right after super() returns, so both fields are null here; this
        // branch therefore always runs and copies the current shared typeface.
        if (texttypeface == null) {
            texttypeface = MyApplication.texttypeface;
        }

        this.setTypeface(texttypeface);
    }

    public ThinFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (mContext == null) {
            mContext = context;
        }

        if (texttypeface == null) {
            texttypeface = MyApplication.texttypeface;
        }
        this.setTypeface(texttypeface);

    }

    public ThinFontTextView(Context context) {
        super(context);
        if (mContext == null) {
            mContext = context;
        }
        if (texttypeface == null) {
            texttypeface = MyApplication.texttypeface;
        }
        this.setTypeface(texttypeface);

    }

}
