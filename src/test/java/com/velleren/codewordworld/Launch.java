package com.velleren.codewordworld;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StoreStandIn;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a device does: the store's billing service is bound, then MainActivity. */
final class Launch {

    static MainActivity mainActivity(IInAppBillingService.Stub store) {
        Intent bind = new Intent(StoreStandIn.BIND_ACTION).setPackage(StoreStandIn.STORE_PACKAGE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(StoreStandIn.STORE_PACKAGE, "InAppBillingService"), store);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static MainActivity mainActivity() {
        return mainActivity(new StoreStandIn(RuntimeEnvironment.getApplication()));
    }

    static List<Button> puzzleButtons(MainActivity activity) {
        RelativeLayout topLayout = activity.findViewById(R.id.puzzleScrollLayout);
        ScrollView scrollView = (ScrollView) topLayout.getChildAt(topLayout.getChildCount() - 1);
        RelativeLayout list = (RelativeLayout) scrollView.getChildAt(0);
        List<Button> buttons = new ArrayList<Button>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTag() != null)
                buttons.add((Button) list.getChildAt(i));
        }
        return buttons;
    }

    static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<String>();
        for (Button button : puzzleButtons(activity))
            titles.add(button.getText().toString());
        return titles;
    }

    static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
