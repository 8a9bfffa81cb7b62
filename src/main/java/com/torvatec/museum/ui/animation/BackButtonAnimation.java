/*
 * Wires a collapsing app bar's back controls: a click runs the activity's back handling, and as
 * the bar collapses the plain back icon fades out while the blue icon and optional title fade in.
 */
package com.torvatec.museum.ui.animation;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvatec.museum.R;
import com.torvatec.museum.ui.activity.MainActivity;

public class BackButtonAnimation {

    private BackButtonAnimation() {
    }
    
    public static void build(final Context context, final View view, TextView textView){
        final View backView = view.findViewById(R.id.back);
        final ImageView blueBackView = (ImageView) view.findViewById(R.id.back_blue);

        AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
        
        FrameLayout backButton = (FrameLayout) view.findViewById(R.id.back_buttons);
        // The context must be a MainActivity, or this cast fails on click.
        backButton.setOnClickListener(clickedView -> ((MainActivity) context).onBackPressed());
        
        appBarLayout.addOnOffsetChangedListener((changedAppBarLayout, verticalOffset) -> {
            // The offset runs from 0 (expanded) to minus the scroll range (collapsed), so alpha
            // falls from 1 to 0; -150 over 300 gives 0.5.
            float alpha = 1f + ((float) verticalOffset / (float) changedAppBarLayout.getTotalScrollRange());
            backView.setAlpha(alpha);

            blueBackView.setAlpha(1 - alpha);
            
            if(textView != null) textView.setAlpha(1 - alpha);
        });
    }
}
