/*
 * Lets the user fill configurable extra fields before a bug report is sent, then folds the answers
 * into the bug's message and submits it. One EditText is inflated per field from SettingsManager.
 * Each one writes its text into a values array at the same index as the fields list, so the two
 * must stay aligned. On send, required fields are checked first, the values are appended to the
 * message, and the bug is submitted. The screen then either shows the submitted-report fragment or
 * closes the activity.
 */
package com.instabug.library.bugreporting.extrafields;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.instabug.library.R;
import com.instabug.library.bugreporting.BugReportManager;
import com.instabug.library.bugreporting.model.ExtraReportField;
import com.instabug.library.bugreporting.presenter.ReportSubmittedFragment;
import com.instabug.library.core.ui.ToolbarFragment;
import com.instabug.library.settings.SettingsManager;
import com.instabug.library.view.SimpleTextWatcher;

import java.util.List;

public class ExtraFieldsFragment extends ToolbarFragment {

    /**
     * Read from the arguments in onCreate and returned as the toolbar title.
     */
    private String title;
    List fields;
    /**
     * Parallel to fields; a slot stays null until the text of its field first changes.
     */
    String[] values;

    public static ExtraFieldsFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("title", title);
        ExtraFieldsFragment fragment = new ExtraFieldsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.title = getArguments().getString("title");
    }

    /**
     * Create the view references by adding EditTexts in the LinearLayout with the configured extra fields
     */
    private void createFieldViews() {
        // Fields are re-read and values reallocated here, so this must run before validation or
        // appending, both of which index into the two.
        fields = SettingsManager.getInstance().getExtraReportFields();
        values = new String[fields.size()];
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);

        for (int i = 0; i < fields.size(); i++) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            EditText editText = (EditText) inflater.inflate(R.layout.instabug_lyt_extra_field, linearLayout, false);
            editText.setHint(((ExtraReportField) fields.get(i)).getName());
            // Copied to a final local so each watcher writes to its own slot rather than to the
            // loop's last index.
            final int index = i;
            editText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    values[index] = editable.toString();
                }
            });
            linearLayout.addView(editText);
        }
    }

    /**
     * Runs after a successful submit; which path is taken depends only on the report-submitted
     * screen setting.
     */
    public void finishOrNavigateBack() {
        if (SettingsManager.getInstance().isReportSubmittedScreenEnabled()) {
            // clear the back stack and show the fragment that follows a submitted report
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getFragmentManager().beginTransaction().replace(R.id.instabug_fragment_container, new ReportSubmittedFragment()).commit();
        } else
            getActivity().finish();

    }

    /**
     * Set the needed views references and start using it in the lifecycle callbacks
     */
    @Override
    protected void setupViews(View view, Bundle savedInstanceState) {

        toolbarBackButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.instabug_ic_back));
        toolbarActionButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.instabug_ic_send));
        // SRC_IN keeps the send icon's shape but paints it entirely in the configured primary
        // color.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(SettingsManager.getInstance().getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        toolbarActionButton.setColorFilter(filter);

        createFieldViews();
    }

    /**
     * Append every filled extra field value, under its field name, to the bug message
     */
    public void appendFieldValues() {
        String existing = BugReportManager.getInstance().getBug().getMessage();
        StringBuilder message = new StringBuilder();
        if(existing != null){
            message.append(existing);
        }
        for (int i = 0; i < values.length; i++) {
            String value = values[i];
            // Blank or untouched fields add nothing.
            if (value != null && !value.isEmpty()) {
                // A newline separates blocks only when something comes before them. Existing text
                // Crash plus a Name field holding Bob gives Crash, newline, Name:, newline, Bob.
                // With no existing text, the first block starts without a leading newline.
                if (message.length() > 0) {
                    message.append("\n");
                }
                message.append(((ExtraReportField) fields.get(i)).getName());
                message.append(":");
                message.append("\n");
                message.append(values[i]);
            }
        }
        BugReportManager.getInstance().getBug().setMessage(message.toString());
    }

    public boolean validateRequiredFields() {
        for (int i = 0; i < values.length; i++) {
            ExtraReportField field = (ExtraReportField) fields.get(i);
            String value = values[i];
            // Stops at the first required field left blank, in field order, and shows one toast
            // naming it.
            if (field.isRequired() && (value == null || value.isEmpty())) {
                String noticeMsg = getString(R.string.instabug_err_invalid_extra_field, field.getName());
                Toast.makeText(getContext(), noticeMsg, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.instabug_lyt_extra_fields;
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected void onSend() {
        // Nothing is appended or submitted while a required field is blank, so the user can
        // correct it and send again.
        if(!validateRequiredFields())
            return;

        appendFieldValues();
        BugReportManager.getInstance().submitBug(getContext());
        finishOrNavigateBack();
    }
}
