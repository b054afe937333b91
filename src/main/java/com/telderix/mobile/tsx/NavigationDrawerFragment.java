package com.telderix.mobile.tsx;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.List;

import app.adapter.DrawerAdapter;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    private final static String TAG = NavigationDrawerFragment.class.getName();

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle drawerToggle;
    private ListView drawerList;
    private DrawerLayout drawerLayout;

    private View drawerView;
    /**
     * Restored in onCreate and saved in onSaveInstanceState under STATE_SELECTED_POSITION. Without saved state it stays
     * 0, the first row.
     */
    private int currentPosition = 0;
    /**
     * True only after a restore. It stops setUp from opening the drawer automatically.
     */
    private boolean fromSavedState;
    /**
     * Persisted under "navigation_drawer_learned". Once true, setUp no longer opens the drawer on
     * start.
     */
    private boolean userLearnedDrawer;

    private NavigationDrawerCallbacks callbacks;

    /**
     * Order: record the position, check the row, act on the layout, then notify the host.
     * selectItem is also called from onCreate, so any of the three targets may still be null.
     */
    private void selectItem(int position) {
        currentPosition = position;
        if (drawerList != null) {
            drawerList.setItemChecked(position, true);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    /**
     * The host activity must implement NavigationDrawerCallbacks. Otherwise attaching fails with a
     * clearer message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer.
        userLearnedDrawer = prefs.getBoolean("navigation_drawer_learned", false);

        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            fromSavedState = true;
        }

        // Tells the host about the initial or restored selection before any click.
        selectItem(currentPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        drawerList = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        // Rows follow the order of menu_drawer_options. Positions passed to the callbacks are
        // indices into that array.
        List<String> titles = Arrays.asList(getResources().getStringArray(R.array.menu_drawer_options));
        drawerList.setAdapter(new DrawerAdapter(getActivity(), titles));
        // Checks the stored row on the newly inflated list.
        drawerList.setItemChecked(currentPosition, true);

        return drawerList;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so selectItem no longer calls a detached host.
        callbacks = null;
    }

    /**
     * Needs setUp to have run, because drawerToggle is only created there.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to the ActionBarDrawerToggle; if it returns
        // true, immediately return true to avoid processing by the Fragments

        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate on restore.
        outState.putInt(STATE_SELECTED_POSITION, currentPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Null until setUp runs.
     */
    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    /**
     * Returns true if the navigation drawer is currently open.
     *
     * @return drawer is or is not open
     */
    public boolean isDrawerOpen() {
        // False before setUp has supplied the layout.
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {

        // Call after the fragment is attached and its view is in the activity's layout. The drawer
        // view is looked up there by fragmentId.
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        // Set up the drawer's open/close from the support action bar
        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),   /* host Activity */
                this.drawerLayout,            /* DrawerLayout object */
                toolbar,                      /* Toolbar object */
                R.string.open_drawer,   /* "open drawer" description for accessibility */
                R.string.close_drawer  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // Set once, when the drawer is first opened, and saved. Later launches then start
                // with the drawer closed.
                if (!userLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    userLearnedDrawer = true;
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    prefs.edit().putBoolean("navigation_drawer_learned", true).apply();
                }

                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu();

            }
        };

        // If the user has not opened the drawer manually yet, and the app is not coming back
        // from a configuration change (e.g. rotation), then open the drawer.
        if (!userLearnedDrawer && !fromSavedState) {
            // Opens automatically only on a fresh start, for a user who has never opened the
            // drawer.
            this.drawerLayout.openDrawer(drawerView);
        }

        // Defer code dependent on restoration of previous instance state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        drawerToggle.setDrawerIndicatorEnabled(true);

        // Set the DrawerToggle as the DrawerListener.
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Throws if called before setUp, because drawerToggle is created there.
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         *
         * @param position Used to identify the selected menu item
         */
        void onNavigationDrawerItemSelected(int position);
    }
}
