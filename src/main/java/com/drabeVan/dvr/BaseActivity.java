package com.drabeVan.dvr;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeVan.dvr.utils.ToastUtils;

/**
 * Base of the app's screens: onCreate runs initLayout, initData and initView in that order, and
 * the helpers below drive the shared title bar (layout/title_bar, included by each screen).
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** The title bar (R.id.title_view), set by initTitleBar. */
    protected View titleBar;
    /** A footer row for list screens; subclasses that use one assign it. */
    protected View footerView;

    /**
     * initLayout runs first so that initView can find the views of the content view; initData runs
     * between them, so data is ready before the views are filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        initData();
        initView();
    }

    /** Sets the content view. */
    protected void initLayout() {
    }

    /** Reads the intent and prepares data. */
    protected void initData() {
    }

    /** Looks up the views and sets their listeners. */
    protected void initView() {
    }

    /** Finds the title bar; its back button closes the screen. */
    protected void initTitleBar() {
        titleBar = findViewById(R.id.title_view);
        // fr_tv_left is the frame that takes the back click. setLeftButton replaces this listener,
        // and a later initTitleBar call sets it back to onBackPressed.
        findViewById(R.id.fr_tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /** Sets up the title bar with the back button shown or hidden and the title. */
    protected void initTitle(boolean showBack, String title) {
        // initTitleBar must run first because it sets titleBar and the back listener. showBack and
        // setTitleText look up their views themselves.
        initTitleBar();
        showBack(showBack);
        setTitleText(title);
    }

    protected void showTitleBar(boolean show) {
        // This runs initTitleBar on every call, so it also resets the back button to
        // onBackPressed.
        initTitleBar();
        titleBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected void showBack(boolean show) {
        findViewById(R.id.fr_tv_left).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected void setTitleText(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

    /** The left button: an icon (0 keeps none), a text (null keeps the default), its listener. */
    protected void setLeftButton(int iconRes, String text, boolean show, View.OnClickListener listener) {
        TextView left = (TextView) findViewById(R.id.tv_left);
        // With 0, the text view's current drawable is left as it is.
        if (iconRes != 0) {
            left.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        }
        if (text != null) {
            left.setText(text);
        }
        View frame = findViewById(R.id.fr_tv_left);
        frame.setVisibility(show ? View.VISIBLE : View.GONE);
        // This listener replaces the back handler set by initTitleBar.
        frame.setOnClickListener(listener);
    }

    /** The right button as an icon; clicks arrive on R.id.fr_tv_right. */
    protected void setRightButton(int iconRes, boolean show, View.OnClickListener listener) {
        ImageView icon = (ImageView) findViewById(R.id.iv_right);
        icon.setImageResource(iconRes);
        // The icon and tv_right share the right slot: showing the icon hides the text.
        // BaseFragment.setRightButton does the reverse.
        icon.setVisibility(View.VISIBLE);
        findViewById(R.id.tv_right).setVisibility(View.GONE);
        View frame = findViewById(R.id.fr_tv_right);
        // show sets the visibility of the frame, not of the icon, which is always made visible.
        frame.setVisibility(show ? View.VISIBLE : View.GONE);
        frame.setOnClickListener(listener);
    }

    protected void showToast(String message) {
        ToastUtils.show(this, message, Toast.LENGTH_SHORT);
    }

    protected void showMessageDialog(String message, DialogInterface.OnClickListener listener) {
        // The listener runs only for the OK button. Cancelling the dialog with the back key calls
        // nothing.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }
}
