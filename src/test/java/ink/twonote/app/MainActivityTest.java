/*
 * Robolectric tests of MainActivity's window setup, WebView padding for system bars and keyboard,
 * and back-button handling. Each test reaches the WebView through the activity's Bridge and acts
 * on it with Robolectric shadows for history, clock and toasts.
 */
package ink.twonote.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit creates a new test instance per test, so every test gets its own freshly created and
     * resumed activity and WebView.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final WebView webView = activity.getBridge().getWebView();

    private void pressBack() {
        activity.getOnBackPressedDispatcher().onBackPressed();
    }

    @Test
    public void startsWithShellBackgroundAndNoOverScroll() {
        // The cast throws if the window background is not a plain color drawable.
        assertEquals(0xFF020617, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        assertEquals(View.OVER_SCROLL_NEVER, webView.getOverScrollMode());
    }

    @Test
    public void padsForSystemBarsAndKeyboard() {
        Insets bars = Insets.of(10, 50, 20, 30);
        // The bottom padding is the larger of bar and keyboard insets: with ime 300 it is 300,
        // with ime 0 it drops back to the bar's 30, so the second pass checks that padding shrinks
        // when the keyboard hides.
        for (int ime : new int[] {300, 0}) {
            ViewCompat.dispatchApplyWindowInsets(webView, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), bars)
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, ime)).build());
            assertEquals(10, webView.getPaddingLeft());
            assertEquals(50, webView.getPaddingTop());
            assertEquals(20, webView.getPaddingRight());
            assertEquals(Math.max(30, ime), webView.getPaddingBottom());
        }
    }

    @Test
    public void backGoesBackInWebHistory() {
        // Two entries give back somewhere to go, from b to a.
        shadowOf(webView).pushEntryToHistory("https://localhost/a");
        shadowOf(webView).pushEntryToHistory("https://localhost/b");
        pressBack();
        assertEquals("https://localhost/a", webView.getUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backWithoutHistoryExitsOnlyOnSecondPressWithinWindow() {
        // Moves the clock a minute on so the first press is not near the clock's starting time.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        pressBack();
        assertEquals(activity.getString(R.string.back_press_to_exit), ShadowToast.getTextOfLatestToast());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // Three seconds after the first press, this press only shows a second toast, so the exit
        // window is under three seconds; the next, immediate press finishes.
        pressBack();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
    }
}
