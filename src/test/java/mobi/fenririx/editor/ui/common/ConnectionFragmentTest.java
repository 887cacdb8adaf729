/*
 * Adds a ConnectionFragment to a bare FragmentActivity and taps its all_connection_layout view.
 * While the active network is disconnected, the tap must show a dialog whose positive button opens
 * the system settings; otherwise it must call the retry listener.
 */
package mobi.fenririx.editor.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectionFragmentTest {

    private FragmentActivity activity;
    private ConnectionFragment fragment;

    @Before
    public void showTheFragment() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new ConnectionFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Running the pending transaction at once gives the fragment its view before a test
        // reaches it through getView.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void offlineATapOffersTheSettings() {
        ConnectivityManager cm = (ConnectivityManager) App.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network is made the active network info, so the fragment sees the
        // device as offline.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));

        fragment.getView().findViewById(R.id.all_connection_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void onlineATapRetries() {
        // This test sets no network info and relies on whatever the shadow connectivity manager
        // reports by default.
        final boolean[] retried = new boolean[1];
        fragment.setOnRetryListener(() -> retried[0] = true);
        fragment.getView().findViewById(R.id.all_connection_layout).performClick();
        assertTrue(retried[0]);
    }
}
