/*
 * Shows the current bug's state items in a list and reports taps on attachment items to the host
 * activity, which must implement Callbacks. The listener is bound in onAttach and cleared in
 * onDetach, so selections are forwarded only while the fragment is attached. Taps on plain items
 * are ignored because their value already shows in the row.
 */
package com.instabug.library.bugreporting.disclaimer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.instabug.library.R;
import com.instabug.library.core.ui.ToolbarFragment;
import com.instabug.library.util.KeyboardUtils;

/**
 * This fragment represents the list of disclaimer items that will contain state information and/or logs
 */
public class DisclaimerFragment extends ToolbarFragment {
    private Callbacks listener;

    /**
     * Create a new instance of this fragment
     *
     * @return a new instance of this fragment
     */
    public static DisclaimerFragment newInstance() {
        return new DisclaimerFragment();
    }

    /**
     * No-op when no listener is set, as after onDetach.
     */
    final void notifyDisclaimerSelected(Disclaimer disclaimer) {
        if (listener != null) {
            listener.onDisclaimerSelected(disclaimer);
        }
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
        // Hides the soft keyboard, since this list takes no text input.
        KeyboardUtils.hideKeyboard(getActivity());

        final DisclaimerAdapter adapter = new DisclaimerAdapter(getContext());
        ListView listView = (ListView) findViewById(R.id.instabug_disclaimer_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                Disclaimer disclaimer = adapter.getDisclaimer(i);
                // Only attachment rows, whose value the adapter leaves blank, lead anywhere; taps
                // on other rows do nothing.
                if (disclaimer.isAttachment()) {
                    notifyDisclaimerSelected(disclaimer);
                }
            }
        });

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.instabug_lyt_disclaimer;
    }

    @Override
    protected String getTitle() {
        return "Report data";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with a message naming the activity when the host does not implement
            // Callbacks.
            listener = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DisclaimerFragment.Callbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference lets the detached activity be released and makes
        // notifyDisclaimerSelected a no-op.
        listener = null;
    }

    public interface Callbacks {
        void onDisclaimerSelected(Disclaimer disclaimer);
    }
}
