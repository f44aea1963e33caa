package com.instabug.library.bugreporting.disclaimer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.instabug.library.R;
import com.instabug.library.core.ui.ToolbarFragment;

/**
 * Shows the full value of a selected disclaimer item in a separate fragment.
 */
public class DisclaimerDetailsFragment extends ToolbarFragment {
    Disclaimer disclaimer;

    /**
     * Create an instance of this fragment with the passed disclaimer item
     *
     * @param disclaimer The passed disclaimer
     * @return a new instance of DisclaimerDetailsFragment
     */
    public static DisclaimerDetailsFragment newInstance(Disclaimer disclaimer) {
        Bundle args = new Bundle();
        // The key "disclaimer" has to match the one setupViews reads back from the arguments.
        args.putSerializable("disclaimer", disclaimer);
        DisclaimerDetailsFragment fragment = new DisclaimerDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected void onSend() {
    }

    /**
     * Set the views references here to start using it in other lifecycle callbacks of the fragment
     */
    @Override
    protected void setupViews(View view, Bundle savedInstanceState) {
        TextView tvDetails = (TextView) findViewById(R.id.instabug_disclaimer_details);

        // Read back from the arguments instead of being passed in directly, so the item is still
        // available when the fragment is recreated from its arguments.
        disclaimer = (Disclaimer) getArguments().getSerializable("disclaimer");
        if (disclaimer != null) {
            tvDetails.setText(String.valueOf(disclaimer.getValue()));
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.instabug_lyt_disclaimer_details;
    }

    /**
     * Get the title string
     *
     * @return the key of the disclaimer item, upper-cased with underscores replaced by spaces
     */
    @Override
    protected String getTitle() {
        // Relies on setupViews having already set disclaimer. Keys coming from DisclaimerItems are
        // already in this form, so applying it again changes nothing.
        return "" + disclaimer.getKey().toUpperCase().replace('_', ' ');
    }
}
