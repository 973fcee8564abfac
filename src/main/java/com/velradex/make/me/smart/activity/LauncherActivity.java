/*
 * Hosts the navigation drawer and the home fragment, and also sets up ads and a help dialog.
 * onCreate initialises the ad and settings helpers and, when the app is not ad-free and a network
 * is up, starts loading the exit ad. It then wires the toolbar and drawer, builds the help dialog
 * once, and shows the home fragment. Drawer picks go to showFragment: position 0 swaps in a
 * HomeFragment, and several other positions open links from string resources. Back closes the
 * drawer if it is open; otherwise it opens the exit screen, and any return from that screen
 * finishes this activity.
 */
package com.velradex.make.me.smart.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.velradex.make.me.smart.R;
import com.velradex.make.me.smart.ads.AdManager;
import com.velradex.make.me.smart.exitpage_new.ExitActivity;
import com.velradex.make.me.smart.exitpage_new.ExitAdLoader;
import com.velradex.make.me.smart.exitpage_new.callback.ExitCallback;
import com.velradex.make.me.smart.fragment.FragmentDrawer;
import com.velradex.make.me.smart.fragment.HomeFragment;
import com.velradex.make.me.smart.ads2.NativeAdManager;
import com.velradex.make.me.smart.settings.AppSettings;

public class LauncherActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {

    HomeFragment contentFragment = null;
    private Dialog helpDialog;
    SharedPreferences preferences;

    /**
     * This flag is static, so it outlives this activity instance; it becomes true only when the
     * exit ad callback reports a dismissal.
     */
    static boolean exitAdShown;
    ExitAdLoader exitLoader;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.reset();

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad and settings helpers are initialised before the layout is set and before any ad
        // call below.
        AdManager.init(this);
        AppSettings.init(this, getString(R.string.app_name));
        setContentView(R.layout.activity_main_page);
        new NativeAdManager(getApplicationContext());

        // The ad-free check runs first, so the exit ad is only preloaded when ads are allowed.
        if (!AppSettings.isAdFree(this)) {
            showExitAd();
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        drawerFragment.setDrawerListener(this);

        // The dialog is built once here and reused, and the menu handler only shows it.
        helpDialog = new Dialog(this);
        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View helpView = inflater.inflate(R.layout.help, null);
        ImageButton helpOkButton = (ImageButton) helpView.findViewById(R.id.helpok);
        helpOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                helpDialog.dismiss();

            }
        });
        helpDialog.setContentView(helpView);
        Window window = helpDialog.getWindow();
        if (window != null) {
            // Full width and content height, centred vertically on a transparent background, so
            // the help layout controls how the dialog looks.
            window.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            window.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.CENTER_VERTICAL);
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        helpDialog.setCancelable(true);
        helpDialog.setCanceledOnTouchOutside(true);
        // display home
        showFragment(0);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        // The item with id rate_app opens the help dialog, and the isShowing check keeps it from
        // being shown twice.
        if (id == R.id.rate_app) {
            if (!helpDialog.isShowing()) {
                helpDialog.show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDrawerItemSelected(final View view, final int position) {
        showFragment(position);
    }

    /**
     * Any position that is not 0 leaves contentFragment as it was, so the fragment swap below
     * happens only for the home entry.
     */
    private void showFragment(final int position) {
        final String appName = getString(R.string.app_name);
        // Position 3 and any position above 7 match no case and do nothing.
        switch (position) {
            case 0:
                contentFragment = new HomeFragment();
                break;
            case 1:
                final Uri uri = Uri.parse(getString(R.string.app_url));
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
                break;
            case 2:
                Uri uri1 = Uri.parse(getString(R.string.more_apps));
                final Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(uri1);
                startActivity(intent1);
                break;
            case 4:
                Uri uri4 = Uri.parse(getString(R.string.all_pip));
                final Intent intent4 = new Intent(Intent.ACTION_VIEW);
                intent4.setData(uri4);
                startActivity(intent4);
                break;
            case 5:
                Uri uri5 = Uri.parse(getString(R.string.name_photo));
                final Intent intent5 = new Intent(Intent.ACTION_VIEW);
                intent5.setData(uri5);
                startActivity(intent5);
                break;
            case 6:
                Uri uri6 = Uri.parse(getString(R.string.rose_photo));
                final Intent intent6 = new Intent(Intent.ACTION_VIEW);
                intent6.setData(uri6);
                startActivity(intent6);
                break;
            case 7:
                Uri uri7 = Uri.parse(getString(R.string.photo_college));
                final Intent intent7 = new Intent(Intent.ACTION_VIEW);
                intent7.setData(uri7);
                startActivity(intent7);
                break;
        }
        // If content fragment is available, updated UI
        if (contentFragment != null) {
            // The position check keeps link entries from replacing the container again with an
            // earlier HomeFragment.
            if (position == 0) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container_body, contentFragment);
                transaction.commit();

                // update toolbar title
                getSupportActionBar().setTitle(Html.fromHtml("<small>" + appName + "</small>"));

            }
        }
    }

    /**
     * Drawer state is read from static fields on FragmentDrawer, so these only work after
     * drawerFragment.setUp has run.
     */
    @Override
    public void onBackPressed() {

        // close the open drawer first, otherwise show the exit screen
        if (FragmentDrawer.drawerOpen) {
            FragmentDrawer.drawerLayout.closeDrawer(FragmentDrawer.containerView);
            FragmentDrawer.drawerOpen = false;
        } else {
            // Request code 40 links this call to onActivityResult below.
            startActivityForResult(new Intent(LauncherActivity.this,
                    ExitActivity.class), 40);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the exit screen finishes this activity, whatever the result code is.
        if (requestCode == 40) {
            finish();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Permission results go to the current home fragment, and they are dropped if none has
        // been created yet.
        if (contentFragment != null) {
            contentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    public void showExitAd() {
        // With no network, no exit ad is loaded and exitAdShown stays false.
        if (isNetworkConnected(getApplicationContext())) {
            loadExitAd();
        }
    }


    private void loadExitAd() {
        ExitCallback callback = new ExitCallback() {
            @Override
            public void show() {

            }

            @Override
            public void dismiss() {
                // show is left empty; only a dismissal is recorded, through the static flag.
                LauncherActivity.exitAdShown = true;
            }
        };
        exitLoader = new ExitAdLoader(getApplicationContext(), callback);
        exitLoader.start();
    }

    private boolean isNetworkConnected(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which counts as not
        // connected.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }


    /**
     * Static access lets other classes read the flag without a reference to this activity.
     */
    public static boolean isExitShown() {
        return LauncherActivity.exitAdShown;
    }
}
