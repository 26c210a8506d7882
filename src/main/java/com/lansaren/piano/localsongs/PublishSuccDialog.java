/*
 * Builds its layout in code as a vertical LinearLayout holding the title, the content and two
 * buttons, in that order. Each view gets a platform id and a publish success string as its
 * starting text. Setters replace the texts, and clicks on either button go to the one
 * OnClickBtnListener.
 */
package com.lansaren.piano.localsongs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansaren.piano.R;

/**
 * A title, a content text and two buttons; shows the publish success texts until they are set.
 */
public class PublishSuccDialog extends Dialog implements View.OnClickListener {
    private final TextView mTitleView;
    private final TextView mContentView;
    private final Button mBtn1;
    private final Button mBtn2;
    private OnClickBtnListener mListener;

    public interface OnClickBtnListener {
        void onFirstBtnClicked();

        void onSecondBtnClicked();
    }

    public PublishSuccDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes pixels, so the margin is 32 px whatever the screen density.
        layout.setPadding(32, 32, 32, 32);
        mTitleView = add(layout, new TextView(context), android.R.id.title, R.string.publish_succ_title);
        mContentView = add(layout, new TextView(context), android.R.id.message, R.string.publish_succ_content);
        mBtn1 = add(layout, new Button(context), android.R.id.button1, R.string.publish_succ_btn1);
        mBtn2 = add(layout, new Button(context), android.R.id.button2, R.string.publish_succ_btn2);
        mBtn1.setOnClickListener(this);
        mBtn2.setOnClickListener(this);
        setContentView(layout);
    }

    /**
     * Sets the id and starting text, appends the view to the end of the layout and returns it with
     * its own type, so the constructor can keep it in a final field.
     */
    private static <T extends TextView> T add(LinearLayout layout, T view, int id, int text) {
        view.setId(id);
        view.setText(text);
        layout.addView(view);
        return view;
    }

    public PublishSuccDialog setOnClickBtnListener(OnClickBtnListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void setTitle(CharSequence title) {
        // The window has no title bar, so the text goes to the dialog's own title view.
        mTitleView.setText(title);
    }

    public void setContent(String content) {
        mContentView.setText(content);
    }

    public void setBtnTitle1(String title) {
        mBtn1.setText(title);
    }

    public void setBtnTitle2(String title) {
        mBtn2.setText(title);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the first button counts as the second; only the two buttons carry
        // this listener. mListener must be set before a click, since it is called without a check.
        if (v == mBtn1) {
            mListener.onFirstBtnClicked();
        } else {
            mListener.onSecondBtnClicked();
        }
    }
}
