package com.drabeVan.dvr;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

/**
 * Base of the main screen's tabs: the shared title bar (layout/title_bar) in the fragment's view.
 */
public class BaseFragment extends Fragment {

    /** The title text view (R.id.tv_title), set by initTitleBar. */
    protected TextView titleText;
    private View titleRoot;

    /** Finds the title bar in the fragment's view; its back button goes back. */
    protected void initTitleBar(View root) {
        // Kept so the setters below search only this fragment's view. They all need initTitleBar
        // to have run first.
        titleRoot = root;
        titleText = (TextView) root.findViewById(R.id.tv_title);
        root.findViewById(R.id.fr_tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    protected void setBackVisible(boolean visible) {
        titleRoot.findViewById(R.id.fr_tv_left).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setTitle(String title) {
        titleText.setText(title);
    }

    /** The right button as a text; clicks arrive on R.id.tv_right. */
    protected void setRightButton(String text, boolean visible, View.OnClickListener listener) {
        // Here the text is shown and the icon iv_right is hidden. The listener is on tv_right, not
        // on the frame.
        TextView right = (TextView) titleRoot.findViewById(R.id.tv_right);
        right.setText(text);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(listener);
        titleRoot.findViewById(R.id.iv_right).setVisibility(View.GONE);
        // visible is applied to the frame fr_tv_right, not to tv_right itself.
        setSettingButtonVisible(visible);
    }

    /** Shows or hides the right button. */
    protected void setSettingButtonVisible(boolean visible) {
        titleRoot.findViewById(R.id.fr_tv_right).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
