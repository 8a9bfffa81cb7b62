/*
 * Adds and removes support-library fragments on the hosting activity and decides where an exhibit
 * detail screen goes. openExhibitDetailSection asks findSectionOpen whether the find fragment's
 * view is showing. If it is, the detail is added to the find section's container and the shared
 * data manager is told that a detail view is open; otherwise the detail goes into the main
 * container. Every method casts the context to FragmentActivity, and the section checks also cast
 * it to MainActivity, so any other context throws ClassCastException.
 */
package com.torvatec.museum.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.torvatec.museum.R;
import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.datalayer.model.Exhibit;
import com.torvatec.museum.ui.activity.MainActivity;
import com.torvatec.museum.ui.fragment.ExhibitDetailFragment;

/**
 * Helper class dedicated to handle all the stuff related with fragments.
 */
public class FragmentUtils {

    private FragmentUtils() {
    }

    /**
     * Add new fragment to the container.
     * @param context The context.
     * @param container The container ID.
     * @param fragment The fragment to add.
     * @param backstack The fragment tag for the backstack.
     */
    public static void addNewFragment(Context context, int container, Fragment fragment, String backstack) {
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The slots are enter, exit, popEnter and popExit. The new fragment slides in from the
            // right, and it slides out to the right when its back-stack entry is popped. The two
            // zeros mean no animation for the fragment underneath.
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
            fragmentTransaction.add(container, fragment, backstack);
            // The same string is both the fragment tag and the back-stack entry name, so lookups
            // by tag and pops by name can use one value.
            fragmentTransaction.addToBackStack(backstack);
            // Committed even after the activity state is saved, as removeItself does, so the
            // fragment shows whenever its caller marks it open.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (IllegalStateException ise) {
            Log.e("FragmentUtils", "addNewFragment: " + ise);
        }
    }

    /**
     * Remove from backstack.
     * @param context The context.
     * @param fragment The fragment itself.
     */
    public static void removeItself(Context context, Fragment fragment) {
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction fragmentTransactionRemove = fragmentManager.beginTransaction();
        // The removal is only queued here. The immediate pop that follows runs pending
        // transactions and undoes the top back-stack entry, which is that same add when the
        // fragment came from addNewFragment. popBackStackImmediate throws IllegalStateException
        // once state has been saved; that case is logged and ignored.
        fragmentTransactionRemove.remove(fragment).commitAllowingStateLoss();
        try {
            fragmentManager.popBackStackImmediate();
        } catch (IllegalStateException ise) {
            Log.e("FragmentUtils", "removeItself: " + ise);
        }
    }

    public static boolean findSectionOpen(Context context) {
        MainActivity mainActivity = (MainActivity) context;
        FragmentActivity fragmentActivity = (FragmentActivity) mainActivity;
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        Fragment findFragment = fragmentManager.findFragmentById(R.id.fragment_find);
        // A null view means the fragment has no view yet or has lost it. Only VISIBLE counts as
        // open, so INVISIBLE or GONE report false.
        return (findFragment != null && findFragment.getView() != null && findFragment.getView().getVisibility() == View.VISIBLE);
    }

    public static void openExhibitDetailSection(Context context, Exhibit exhibit) {
        if (findSectionOpen(context)) {
            addNewFragment(context, R.id.reveal_find_fragment, ExhibitDetailFragment.newInstance(exhibit.getSystemID()),
                    "ExhibitDetailFragment");
            // Only this branch sets the flag. The main-container branch leaves its existing value
            // unchanged.
            DataManager.getInstance().setExhibitDetailViewOpen(true);
        } else {
            addNewFragment(context, R.id.container, ExhibitDetailFragment.newInstance(exhibit.getSystemID()),
                    "ExhibitDetailFragment");
        }
    }

    public static boolean moreSectionOpen(Context context) {
        MainActivity mainActivity = (MainActivity) context;
        FragmentActivity fragmentActivity = (FragmentActivity) mainActivity;
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        Fragment moreFragment =  fragmentManager.findFragmentById(R.id.fragment_more);
        return (moreFragment != null && moreFragment.getView() != null && moreFragment.getView().getVisibility() == View.VISIBLE);
    }
}
