package com.evterio.neimeng.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BottomBarTest {

    @Test
    public void clickSelectsThenReselects() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> calls = new ArrayList<>();
        BottomBar bar = new BottomBar(context, null);
        bar.addItem(new BottomBarTab(context, android.R.drawable.star_on, "头条"))
                .addItem(new BottomBarTab(context, android.R.drawable.star_on, "专题"))
                .addItem(new BottomBarTab(context, android.R.drawable.star_on, "报料"));
        bar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                calls.add("selected " + position + " " + prePosition);
            }

            @Override
            public void onTabUnselected(int position) {
                calls.add("unselected " + position);
            }

            @Override
            public void onTabReselected(int position) {
                calls.add("reselected " + position);
            }
        });
        assertTrue(bar.getChildAt(0).isSelected());

        bar.getChildAt(2).performClick();
        assertEquals("[selected 2 0, unselected 0]", calls.toString());
        assertTrue(bar.getChildAt(2).isSelected());
        assertFalse(bar.getChildAt(0).isSelected());

        calls.clear();
        bar.getChildAt(2).performClick();
        assertEquals("[reselected 2]", calls.toString());
        assertTrue(bar.getChildAt(2).isSelected());
    }
}
