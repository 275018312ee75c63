/*
 * A ScrollView that checks its position on every scroll and, the first time the content's bottom
 * edge is reached, slides a feedback panel inside the last child up into view. reach_end makes
 * this happen at most once per view instance.
 */
package cl.talvatra.metroapp.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cl.talvatra.metroapp.R;

public class ScrollViewMe extends ScrollView {
    boolean reach_end = false;

    public ScrollViewMe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        View view = getChildAt(getChildCount() - 1);
        // diff is zero exactly when the bottom is reached. For example, a child bottom of 2000, a
        // height of 800 and a scrollY of 1200 give 2000 - (800 + 1200) = 0.
        int diff = (view.getBottom() - (getHeight() + getScrollY()));

        if (diff == 0 && !reach_end) {
            // the first time the bottom is reached, slide in the feedback panel
            popup(view);

            reach_end = true;
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    private void popup(View v){
        final LinearLayout ll_info = v.findViewById(R.id.linearLayoutEstacionInfoFeedback);
        ll_info.setVisibility(View.INVISIBLE);
        // The panel starts its own height below its place and moves up over 700 ms after a 200 ms
        // delay, and fillAfter keeps it at the end position. It stays hidden until
        // onAnimationStart makes it visible, so it does not appear in place during the delay.
        Animation move = new TranslateAnimation(0, 0, ll_info.getHeight(), 0);
        move.setDuration(700);
        move.setFillAfter(true);
        move.setStartOffset(200);
        move.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LinearLayout ll_info = v.findViewById(R.id.linearLayoutEstacionInfoFeedback);
                ll_info.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ll_info.startAnimation(move);
    }

}
