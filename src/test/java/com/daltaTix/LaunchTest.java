/*
 * Launches the main screen without connecting and checks that the first two page dots show and the
 * third is gone.
 */
package com.daltaTix;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.sybenia.R;

import org.junit.Test;

import testing.AppTest;

public class LaunchTest extends AppTest {
    @Test
    public void launchShowsPagesAndDots() {
        MainActivity main = launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.DotButton0).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.DotButton1).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.DotButton2).getVisibility());
    }
}
