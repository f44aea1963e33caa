package com.instabug.library.actions;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.instabug.library.Feature;
import com.instabug.library.FeaturesManager;
import com.instabug.library.R;
import com.instabug.library.analytics.AnalyticsObserver;
import com.instabug.library.analytics.util.ViewResourcesUtil;
import com.instabug.library.core.ui.BaseFragment;
import com.instabug.library.util.InstabugLogoProvider;

import java.util.ArrayList;

public class ActionsListFragment extends BaseFragment implements View.OnClickListener, ActionsView {
    /**
     * ActionItem is neither Parcelable nor Serializable, so the lists cannot go in a Bundle and
     * are held here by int key. Being static, an entry stays until onDestroy removes it.
     */
    private static SparseArray pendingLists = new SparseArray();

    /**
     * The title goes into the arguments; the list is held in pendingLists and only its key goes
     * into the arguments.
     */
    @SuppressWarnings("unchecked")
    public static ActionsListFragment newInstance(String title, ArrayList actions) {
        // The time in tenths of a second, narrowed to int, so only its low 32 bits remain. For
        // example, 1,234,567,890,123 ms gives 12,345,678,901, which is kept as -539,222,987. Two
        // calls within the same 100 ms get the same key, and the later list replaces the earlier
        // one.
        int key = (int) (System.currentTimeMillis() / 100);
        addPendingList(key, actions);
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("actionsListKey", key);
        ActionsListFragment actionsListFragment = new ActionsListFragment();
        actionsListFragment.setArguments(args);
        return actionsListFragment;
    }

    private static void removePendingList(int key) {
        pendingLists.delete(key);
    }

    private static void addPendingList(int key, ArrayList actions) {
        pendingLists.put(key, actions);
    }

    protected ActionsPresenter buildPresenter() {
        return new ActionsPresenter(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.instabug_lyt_actions_list;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        showTitle(getArguments().getString("title"));

        // The list must still be registered under this key; onDestroy removes it.
        ArrayList actions = (ArrayList) pendingLists.get(getArguments().getInt("actionsListKey"));
        if (actions == null) {
            // The entry is gone after the process was restarted, so there is nothing to show.
            getActivity().finish();
            return;
        }
        final ListView lvActions = (ListView) findViewById(R.id.instabug_actions_list);
        final ActionsAdapter adapter = new ActionsAdapter(actions);
        lvActions.setAdapter(adapter);

        // Must come after setAdapter, because the rows are measured through the adapter.
        fitListToContent(lvActions);

        lvActions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The action is started first, then this fragment removes itself.
                adapter.performAction(position);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .remove(ActionsListFragment.this)
                        .commit();
            }
        });

        findViewById(R.id.instabug_container).setOnClickListener(this);
        findViewById(R.id.instabug_fragment_title).setOnClickListener(this);

        // With white labeling on, this fragment's branding container is hidden.
        if (FeaturesManager.getInstance().getFeatureState(Feature.WHITE_LABELING) == Feature.State.ENABLED) {
            findViewById(R.id.instabug_pbi_container).setVisibility(View.GONE);
        }else {
            // Otherwise the logo is shown inside this fragment and the activity's footer is
            // hidden, so the branding appears once.
            getActivity().findViewById(R.id.instabug_pbi_footer).setVisibility(View.GONE);
            ((ImageView)findViewById(R.id.image_instabug_logo)).setImageBitmap(InstabugLogoProvider.getInstabugLogo());
        }

    }

    private void showTitle(String title) {
        ((TextView) findViewById(R.id.instabug_fragment_title)).setText(title);
    }

    /**
     * Sets a fixed height on the list view according to the maximum height it needs.
     *
     * @param listView List to be fitted to its content
     * @return true if listView was changed
     */
    private boolean fitListToContent(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return false;
        }

        int items = adapter.getCount();
        int totalHeight = 0;

        for (int i = 0; i < items; i++) {
            View listItem = adapter.getView(i, null, listView);
            // A spec of 0 is UNSPECIFIED with size 0, so each row reports its natural height,
            // unconstrained by the list's width.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        // Dividers sit only between rows. For example, three rows of 48 px with 2 px dividers give
        // 144 + 2 × 2 = 148.
        totalHeight += listView.getDividerHeight() * (items - 1);

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();

        return true;
    }

    @Override
    public void onClick(View v) {
        // Every click is recorded before the id is checked.
        AnalyticsObserver.getInstance().catchUIClickingEvent(ViewResourcesUtil.getViewResourceIdAsString(getContext(), v.getId()), "actions_list_fragment");
        final int id = v.getId();
        // Tapping the container or the title closes the whole activity, not only this fragment.
        if (id == R.id.instabug_container ||
                id == R.id.instabug_fragment_title) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.anim_invocation_dialog_enter, R.anim.anim_invocation_dialog_exit)
                    .remove(this).commit();
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A presenter is built only when none is set yet.
        if (presenter == null) {
            presenter = buildPresenter();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the static entry; this key must be the same one newInstance stored. Kept while the
        // activity is recreated, since the recreated fragment reads it again.
        if (!getActivity().isChangingConfigurations()) removePendingList(getArguments().getInt("actionsListKey"));
    }
}
