/*
 * Hosts a single support-library fragment, named by class in the launching intent's extras, inside
 * a toolbar layout, and can present it as a fixed-size dialog window. onCreate reads the extras
 * and sets the theme before super.onCreate. It then inflates the layout, sizes the dialog through
 * handleRotation and configures the toolbar title and home arrow. Finally it either reuses the
 * fragment that survived recreation or builds one with loadByReflection and adds it with
 * loadFragment. displayedFragment is the shared state behind back handling, menu creation and menu
 * clicks, which all defer to it when it is a Fragment_Basic. Most failures are caught and printed,
 * and a failure inside onCreate closes the activity.
 */
package com.sollario.readersdk.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollario.readersdk.R;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.utils.StaticUtils;

public class FragmentHolderActivity extends BaseActivity {

    //Start Fragment Arguments
    public static final String FRAGMENT_CLASS = "loadThisFragment";
    public static final String FRAGMENT_TITLE = "fragmentTitle";

    //End Fragment Arguments
    //Start Display Overrides
    public static final String ARGS_IS_DIALOG = "isDialog";
    public static final String ARGS_USE_COLOURED_ACTIONBAR = "colouredActionBar";
    public static final String ARGS_ACTIONBAR_REQUEST_OVERLAY = "alteredActionBar";
    public static final String ARGS_DIALOG_HEIGHT = "dialogHeight";
    public static final String ARGS_REMOVE_BACK_ARROW = "removeBackArrow";

    protected boolean isDialog = false;
    protected boolean actionBarOverlay = false;
    /**
     * Height in density-independent units that handleRotation multiplies by the screen scale. It
     * keeps 750 unless the ARGS_DIALOG_HEIGHT extra overrides it.
     */
    protected int dialogHeight = 750;

    /**
     * Comes either from loadByReflection or from the fragment manager after recreation. It stays
     * null if neither produces a Fragment, and then back and menu handling fall back to default
     * behaviour.
     */
    protected Fragment displayedFragment;
    protected Toolbar mToolbar;

    /**
     * Resizes the window only in dialog mode. The width is fixed at 570 units and the height is
     * the smaller of the scaled dialogHeight and the screen height, minus 30 units. It runs on
     * first creation and again on every configuration change.
     */
    protected void handleRotation() {
        try {
            if (isDialog) {
                Display display = getWindowManager().getDefaultDisplay();
                int width;
                int height;
                // Display.getSize(Point) exists from API 13. Older devices use the deprecated
                // getWidth and getHeight instead.
                if (Build.VERSION.SDK_INT >= 13) {
                    Point size = new Point();
                    display.getSize(size);
                    width = size.x;
                    height = size.y;
                } else {
                    width = display.getWidth();  // deprecated
                    height = display.getHeight();  // deprecated
                }
                float scale = StaticUtils.getScreenDensityScale(this);
                int maxHeight = (int) (dialogHeight * scale);
                // Example at scale 2.0 with dialogHeight 750: maxHeight is 1500. On a 1280px-high
                // screen the height becomes 1280 - 60 = 1220 and the width becomes 1140.
                getWindow().setLayout((int) (570 * scale), (int) (Math.min(maxHeight, height) - (30 * scale)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Give this a class name and if it is Fragment, it which it will load it!
     */
    protected void loadByReflection(String fragmentName, Bundle args) {
        try {
            //Try to call this by reflection
            Object obj = null;
            try {
                // newInstance needs a public no-argument constructor. Any failure here leaves obj
                // null, and displayedFragment is then left as it was.
                obj = Class.forName(fragmentName).newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // instanceof is false for null and for non-Fragment classes, so only a real Fragment
            // is kept and given the arguments.
            if (obj instanceof Fragment) {
                displayedFragment = (Fragment) obj;
                displayedFragment.setArguments(args);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Places displayedFragment into R.id.fragmentHolder_fragment, either adding it or replacing
     * whatever is there, and does nothing when it is null. commit() schedules the transaction
     * rather than running it immediately.
     */
    protected void loadFragment(boolean replace) {
        try {
            if (displayedFragment != null) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = replace ? fm.beginTransaction().replace(R.id.fragmentHolder_fragment, displayedFragment) : fm.beginTransaction().add(R.id.fragmentHolder_fragment, displayedFragment);
                ft.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A Fragment_Basic can veto leaving. When canGoBack() returns false the press is swallowed,
     * and the fragment then has to handle navigation itself.
     */
    @Override
    public void onBackPressed() {
        try {
            if (displayedFragment != null && displayedFragment instanceof Fragment_Basic) {
                if (((Fragment_Basic) displayedFragment).canGoBack()) {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The window is resized before the superclass handles the change, so the dialog fits the
        // new orientation.
        handleRotation();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * setTheme has to run before super.onCreate and setContentView for the theme to take effect,
     * which is why the extras are read first. Any launch without ARGS_IS_DIALOG gets
     * ColouredActionBarTheme.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            String fragmentName = null;
            String fragmentTitle = null;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey(ARGS_IS_DIALOG)) {
                    isDialog = true;
                    setTheme(R.style.PopupTheme);
                } else {
                    if (extras.containsKey(ARGS_USE_COLOURED_ACTIONBAR)) {
                        setTheme(R.style.ColouredActionBarTheme);
                    } else {
                        setTheme(R.style.ColouredActionBarTheme);
                    }
                }
                if (extras.containsKey(ARGS_ACTIONBAR_REQUEST_OVERLAY)) {
                    actionBarOverlay = true;
                }
            } else {
                setTheme(R.style.ColouredActionBarTheme);
            }
            // fragmentName stays null when there are no extras or FRAGMENT_CLASS is absent. In
            // that case only an exception is printed, and the holder stays empty.
            if (extras != null) {
                if (extras.containsKey(FRAGMENT_CLASS)) {
                    fragmentName = extras.getString(FRAGMENT_CLASS);
                }
                if (extras.containsKey(FRAGMENT_TITLE)) {
                    fragmentTitle = extras.getString(FRAGMENT_TITLE);
                }
            }
            super.onCreate(savedInstanceState);
            setContentView(R.layout.ps_activity_fragmentholder);

            if (isDialog) {
                // The height extra is read before handleRotation so that the first sizing already
                // uses it.
                if (extras != null && extras.containsKey(ARGS_DIALOG_HEIGHT)) {
                    dialogHeight = extras.getInt(ARGS_DIALOG_HEIGHT, dialogHeight);
                }
                handleRotation();
                LinearLayout container = (LinearLayout) findViewById(R.id.fragmentHolder_container);
                if (container != null) {
                    // View.setBackground exists from API 16; older versions use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= 16)
                        container.setBackground(getResources().getDrawable(R.drawable.ps_rounded_dialog));
                    else
                        container.setBackgroundDrawable(getResources().getDrawable(R.drawable.ps_rounded_dialog));
                }
            }

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            if (mToolbar != null) {
                setSupportActionBar(mToolbar);
            }

            // fragmentName can only be non-null when extras exists, so the later
            // extras.containsKey call for ARGS_REMOVE_BACK_ARROW never runs on null.
            if (fragmentName != null) {
                setupActionBar();
                // A non-empty title replaces the action bar title with the text of the toolbar's
                // own R.id.title view. Tapping that text closes the activity.
                if (!TextUtils.isEmpty(fragmentTitle) && mToolbar != null) {
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                    View title = mToolbar.findViewById(R.id.title);
                    if (title instanceof TextView) {
                        TextView txtTitle = (TextView) title;
                        txtTitle.setText(fragmentTitle);
                        txtTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }
                }
                //We want to remove the back arrow.. may be a deep linked fragment
                if (extras.containsKey(ARGS_REMOVE_BACK_ARROW)) {
                    ActionBar ab = getSupportActionBar();
                    if (ab != null) {
                        ab.setHomeButtonEnabled(false);
                        ab.setDisplayHomeAsUpEnabled(false);
                        ab.setDisplayShowHomeEnabled(false);
                    }
                }
                if (!TextUtils.isEmpty(fragmentName)) {
                    // After recreation the fragment manager has already restored the fragment into
                    // the holder. Reusing it avoids adding a second copy on top of it.
                    if (savedInstanceState != null) {
                        displayedFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentHolder_fragment);
                    }
                    if (displayedFragment == null) {
                        // The whole extras bundle, including this activity's own keys, becomes the
                        // fragment's arguments.
                        loadByReflection(fragmentName, extras);
                        loadFragment(false);
                    }
                }
            } else {
                new Exception("FragmentHolderActivity is missing what class to open!").printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception during setup closes the activity rather than leaving it half built.
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A menu appears only for a Fragment_Basic whose getMenuLayout() isn't -1. True even without
        // one: the toolbar passes the back arrow's tap on only once the options menu is prepared.
        if (displayedFragment != null) {
            if (displayedFragment instanceof Fragment_Basic) {
                Fragment_Basic basicFragment = (Fragment_Basic) displayedFragment;
                if (basicFragment.getMenuLayout() != -1) {
                    // setupMenu runs after inflation so the fragment can adjust the items it just
                    // supplied.
                    getMenuInflater().inflate(basicFragment.getMenuLayout(), menu);
                    basicFragment.setupMenu(menu);
                    return true;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A Fragment_Basic gets the first chance at every item through processMenuClick. Otherwise
        // the home arrow closes the activity instead of popping a back stack, and other items go
        // to the superclass.
        if (displayedFragment != null) {
            if (displayedFragment instanceof Fragment_Basic) {
                Fragment_Basic basicFragment = (Fragment_Basic) displayedFragment;
                if (basicFragment.processMenuClick(item)) {
                    return true;
                } else {
                    if (item.getItemId() == android.R.id.home) {
                        finish();
                        return true;
                    }
                }
            } else {
                if (item.getItemId() == android.R.id.home) {
                    finish();
                    return true;
                }
            }
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the action bar, if there is one, so the home arrow shows and works.
     */
    protected void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // A transparent icon together with the disabled logo leaves only the up arrow showing.
            actionBar.setIcon(android.R.color.transparent);
            actionBar.setDisplayUseLogoEnabled(false);
        }
    }

}
