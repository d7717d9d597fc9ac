package com.obsalin.watch2.Iflytek.UI.Shared;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.obsalin.watch2.Iflytek.AppTestBase;
import com.obsalin.watch2.Iflytek.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The week days of a class time or schedule are chosen here: taps toggle, confirm hands them back.
 */
public class SelectActivityTest extends AppTestBase {

    @Test
    public void multiSelectTogglesAndReturnsThePositions() {
        Intent intent = new Intent();
        intent.putExtra("INTENT_KEY_IS_SINGLE_SELECT", false);
        intent.putStringArrayListExtra("INTENT_KEY_SELECTABLE_CONTENT_LIST", new ArrayList<>(Arrays.asList("一", "二", "三")));
        intent.putIntegerArrayListExtra("INTENT_KEY_SELECTED_POSITION_LIST", new ArrayList<>(Arrays.asList(0)));
        SelectActivity activity = Robolectric.buildActivity(SelectActivity.class, intent).setup().visible().get();

        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_select);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        rv.getChildAt(0).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        rv.getChildAt(2).performClick();
        activity.findViewById(R.id.iv_toolbar_next_step).performClick();

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(2), Shadows.shadowOf(activity).getResultIntent()
                .getIntegerArrayListExtra("INTENT_KEY_SELECTED_POSITION_LIST"));
    }
}
