package com.instabug.library.invocation;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.instabug.library.Feature;
import com.instabug.library.FeaturesManager;
import com.instabug.library.InstabugCustomTextPlaceHolder;
import com.instabug.library.R;
import com.instabug.library.VisibilityChangeListener;
import com.instabug.library.bugreporting.model.Bug;
import com.instabug.library.core.ui.BaseFragment;
import com.instabug.library.util.DrawableUtils;
import com.instabug.library.util.InstabugLogoProvider;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.library.util.PlaceHolderUtils;

/**
 * Shows the chats, bug and feedback options with an unread badge. The host activity must implement
 * Listener, or the option clicks fail on the cast.
 */
public class InvocationFragment extends BaseFragment implements View.OnClickListener, VisibilityChangeListener, InvocationView {

    private TextView unreadCountView;

    /**
     * Each label passes its placeholder key together with the bundled string to PlaceHolderUtils.
     */
    private void setOptionLabels() {
        final TextView tvTalkToUsOption = (TextView) findViewById(R.id.instabug_option_talk_to_us_text);
        tvTalkToUsOption.setText(PlaceHolderUtils.getPlaceHolder(InstabugCustomTextPlaceHolder.Key.START_CHATS, getString(R.string.instabug_str_talk_to_us)));
        final TextView tvReportBugOption = (TextView) findViewById(R.id.instabug_option_report_bug_text);
        tvReportBugOption.setText(PlaceHolderUtils.getPlaceHolder(InstabugCustomTextPlaceHolder.Key.REPORT_BUG, getString(R.string.instabug_str_bug_header)));
        final TextView tvSendFeedbackOption = (TextView) findViewById(R.id.instabug_option_send_feedback_text);
        tvSendFeedbackOption.setText(PlaceHolderUtils.getPlaceHolder(InstabugCustomTextPlaceHolder.Key.REPORT_FEEDBACK, getString(R.string.instabug_str_feedback_header)));
    }

    @Override
    public void setUnreadBadgeBackground() {
        // Needs unreadCountView, which initViews assigns; calling this before initViews hits a
        // null view.
        final Drawable backgroundDrawable;
        backgroundDrawable = DrawableUtils.styleDrawable(ContextCompat.getDrawable(getContext(), R.drawable.instabug_bg_white_oval));
        unreadCountView.setBackgroundDrawable(backgroundDrawable);
    }

    @Override
    public void setUnreadCount(String unreadCount) {
        unreadCountView.setText(unreadCount);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        InstabugSDKLogger.d(this, "onVisibilityChanged, Is visible: " + visible);
        // Only becoming visible refreshes the count; hiding leaves the badge as it is.
        if (visible) {
            ((InvocationPresenter) presenter).updateUnreadCount();
        }
    }

    protected InvocationPresenter buildPresenter() {
        return new InvocationPresenter(this);
    }

    @Override
    public void setUnreadCountVisible(boolean visible) {
        unreadCountView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setChatsOptionVisible(boolean visible) {
        // The listener is set together with visibility, so a hidden option can never reach
        // onClick.
        if (visible) {
            findViewById(R.id.instabug_option_talk_to_us).setOnClickListener(this);
            findViewById(R.id.instabug_option_talk_to_us).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.instabug_option_talk_to_us).setOnClickListener(null);
            findViewById(R.id.instabug_option_talk_to_us).setVisibility(View.GONE);
        }
    }

    @Override
    public void setReportBugOptionVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.instabug_option_report_bug).setOnClickListener(this);
            findViewById(R.id.instabug_option_report_bug).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.instabug_option_report_bug).setOnClickListener(null);
            findViewById(R.id.instabug_option_report_bug).setVisibility(View.GONE);
        }
    }

    @Override
    public void setFeedbackOptionVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.instabug_option_send_feedback).setOnClickListener(this);
            findViewById(R.id.instabug_option_send_feedback).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.instabug_option_send_feedback).setOnClickListener(null);
            findViewById(R.id.instabug_option_send_feedback).setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.instabug_lyt_invocation;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // A tap on the container outside the options reaches onClick, which finishes the activity.
        findViewById(R.id.instabug_invocation_dialog_container).setOnClickListener(this);
        setOptionLabels();

        // Must be assigned before onStart, because the presenter may update the badge from
        // beginInvocation.
        unreadCountView = (TextView) findViewById(R.id.instabug_inbox_messages_count);

        if (FeaturesManager.getInstance().getFeatureState(Feature.WHITE_LABELING) == Feature.State.ENABLED) {
            findViewById(R.id.instabug_pbi_container).setVisibility(View.GONE);
        }else {
            // Otherwise the logo is shown inside this fragment and the activity's footer is
            // hidden, so the branding appears once.
            getActivity().findViewById(R.id.instabug_pbi_footer).setVisibility(View.GONE);
            ((ImageView)findViewById(R.id.image_instabug_logo)).setImageBitmap(InstabugLogoProvider.getInstabugLogo());
        }

        final TextView title = (TextView) findViewById(R.id.instabug_fragment_title);
        // The header follows the same placeholder lookup as the option labels.
        title.setText(PlaceHolderUtils.getPlaceHolder(InstabugCustomTextPlaceHolder.Key.INVOCATION_HEADER, getString(R.string.instabug_str_invocation_dialog_title)));
    }

    @Override
    public void onClick(View v) {
        ((InvocationPresenter) presenter).onUserInteraction();

        final int id = v.getId();
        // Chats leaves this fragment in place. Bug and feedback remove it first, then notify the
        // activity.
        if (id == R.id.instabug_option_talk_to_us) {
            ((Listener) getActivity()).onChatsSelected();
        } else if (id == R.id.instabug_option_report_bug) {
            // The removal is committed before onTypeSelected runs, so the next screen does not
            // stack on top of the options.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .remove(this)
                    .commit();
            ((Listener) getActivity()).onTypeSelected(Bug.Type.BUG);
        } else if (id == R.id.instabug_option_send_feedback) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .remove(this)
                    .commit();
            ((Listener) getActivity()).onTypeSelected(Bug.Type.FEEDBACK);
        } else if (id == R.id.instabug_invocation_dialog_container) {
            // A tap outside the options closes the whole flow.
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (presenter == null) {
            presenter = buildPresenter();
        }
    }

    @Override
    public void onStart() {
        // Paired with onStop: each start refreshes the options and may schedule the auto-dismiss,
        // and each stop cancels it.
        super.onStart();

        ((InvocationPresenter) presenter).beginInvocation();
    }

    @Override
    public void onStop() {
        super.onStop();

        ((InvocationPresenter) presenter).endInvocation();
    }
}
