/*
 * Hosts the Capacitor bridge's web view and fits it to the device window. onCreate lets the bridge
 * build first, then paints the window background, pads the web view for insets, disables
 * overscroll and installs a back handler. The back handler keeps lastBackPressAt as its only state
 * between presses.
 */
package ink.twonote.app;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    /**
     * Shows through wherever the web view is padded, because the listener makes the view itself
     * transparent.
     */
    private static final int SHELL_BACKGROUND = 0xFF020617;
    private static final long EXIT_CONFIRM_WINDOW_MS = 2000;

    /**
     * Zero means no exit press is pending.
     */
    private long lastBackPressAt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(SHELL_BACKGROUND));
        // Without a bridge or web view, insets and overscroll are skipped, but back handling is
        // still registered.
        WebView webView = getBridge() == null ? null : getBridge().getWebView();
        if (webView != null) {
            applySystemInsets(webView);
            disableOverScroll(webView);
        }
        registerBackHandler();
    }

    // Pads the view so content stays clear of system bars, cutouts and the keyboard.
    private void applySystemInsets(View webView) {
        ViewCompat.setOnApplyWindowInsetsListener(webView, (view, insets) -> {
            Insets systemBars = insets.getInsets(
                WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
            );
            Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
            // The keyboard covers the nav bar, so the larger bottom wins: bars 48 and keyboard 800
            // give 800, and a closed keyboard (0) gives 48.
            view.setPadding(
                systemBars.left,
                systemBars.top,
                systemBars.right,
                Math.max(systemBars.bottom, imeInsets.bottom)
            );
            view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            return insets;
        });
        // Requests a dispatch so the listener runs even if insets were already delivered.
        ViewCompat.requestApplyInsets(webView);
    }

    private void disableOverScroll(WebView webView) {
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    // Back navigates the web history first; otherwise a second press within the window exits.
    private void registerBackHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                WebView webView = getBridge() == null ? null : getBridge().getWebView();
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    // Clears the pending press so a history step never counts as the first half of
                    // an exit.
                    lastBackPressAt = 0;
                    return;
                }

                long now = SystemClock.elapsedRealtime();
                // Press at 10000 ms, then at 11500 ms: 1500 < 2000, so the activity finishes. A
                // second press at 12500 ms only restarts the window.
                if (now - lastBackPressAt < EXIT_CONFIRM_WINDOW_MS) {
                    finish();
                    return;
                }

                lastBackPressAt = now;
                Toast.makeText(MainActivity.this, R.string.back_press_to_exit, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
