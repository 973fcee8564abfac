/*
 * Builds the drawer list from two resource arrays and gives each row a click listener when the
 * RecyclerView attaches it. A click reports the row's adapter position to the listener and closes
 * the drawer. setUp must be called by the host after its layout exists. It stores the drawer and
 * its container in static fields and creates an ActionBarDrawerToggle that keeps drawerOpen
 * current. It then syncs the toolbar icon once layout has run.
 */
package com.velradex.make.me.smart.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velradex.make.me.smart.R;
import com.velradex.make.me.smart.adapter.NavDrawerAdapter;
import com.velradex.make.me.smart.model.NavDrawerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer. Its rows come from the nav_drawer_titles and nav_drawer_icons arrays, in
 * the order LauncherActivity.showFragment handles them. A tapped row goes to the listener with its
 * position, and the drawer closes.
 */
public class FragmentDrawer extends Fragment {

    /**
     * Static, so LauncherActivity's back can read and close the drawer. The toggle keeps
     * drawerOpen in step with the drawer.
     */
    public static boolean drawerOpen;
    /**
     * Set in setUp and used by row clicks, so setUp must run before the first tap.
     */
    public static DrawerLayout drawerLayout;
    public static View containerView;

    private ActionBarDrawerToggle drawerToggle;
    /**
     * Must be set through setDrawerListener before any row is tapped, because onClick calls it
     * without a null check.
     */
    private FragmentDrawerListener drawerListener;

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }

    public void setDrawerListener(final FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        final RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.drawerList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new NavDrawerAdapter(getActivity(), getData()));
        // The adapter sets no click listener, so each row gets one when it is attached.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                // Rows are reused, so the listener is set again on every attach. The position is
                // looked up at click time rather than captured, so it stays correct when a view is
                // rebound to another item.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // getChildAdapterPosition returns RecyclerView.NO_POSITION, which is -1,
                        // for a view that is no longer bound to an item.
                        drawerListener.onDrawerItemSelected(v, recyclerView.getChildAdapterPosition(v));
                        drawerLayout.closeDrawer(containerView);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(final View view) {
            }
        });
        return layout;
    }

    private List<NavDrawerItem> getData() {
        List<NavDrawerItem> data = new ArrayList<NavDrawerItem>();
        String[] titles = getResources().getStringArray(R.array.nav_drawer_titles);
        // A TypedArray must be recycled after use; that happens below, once every id has been
        // read.
        TypedArray icons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
        for (int i = 0; i < titles.length; i++) {
            // The titles array sets the number of rows. An icon entry that is not a resource
            // reference falls back to R.mipmap.smartchanger.
            data.add(new NavDrawerItem(titles[i], icons.getResourceId(i, R.mipmap.smartchanger)));
        }
        icons.recycle();
        return data;
    }

    public void setUp(final int fragmentId, final DrawerLayout drawerLayout, final Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        FragmentDrawer.drawerLayout = drawerLayout;
        // Reads the state once here, because the toggle's callbacks report only later changes.
        drawerOpen = drawerLayout.isDrawerOpen(containerView);
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(final View drawerView) {
                super.onDrawerOpened(drawerView);
                drawerOpen = true;
            }

            @Override
            public void onDrawerClosed(final View drawerView) {
                super.onDrawerClosed(drawerView);
                drawerOpen = false;
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Posted so that syncState runs after the layout pass, when the drawer's restored state is
        // known and the toolbar icon can match it.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }
}
