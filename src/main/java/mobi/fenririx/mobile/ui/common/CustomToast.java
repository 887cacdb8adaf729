/*
 * Builds Toasts whose view is the app's toast layout, with a string resource as the text; the
 * two-argument form uses Toast.LENGTH_LONG.
 */
package mobi.fenririx.mobile.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import mobi.fenririx.mobile.common.R;

/**
 * Toasts drawn with the app's own toast layout. The caller shows the returned toast.
 */
public final class CustomToast {

    private CustomToast() {
    }

    public static Toast create(Context context, int textId) {
        return create(context, textId, Toast.LENGTH_LONG);
    }

    public static Toast create(Context context, int textId, int duration) {
        // Inflated without a parent, because the Toast hosts the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.toast, null);
        ((TextView) view.findViewById(R.id.text)).setText(textId);

        // A custom view needs new Toast with setView; makeText would use the system's own toast
        // layout.
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }
}
