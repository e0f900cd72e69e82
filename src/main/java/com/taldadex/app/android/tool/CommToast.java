/*
 * Shows one custom-layout toast at a time from any Context and hides it after a delay. The static
 * toast reference doubles as a busy flag: showToast returns early while it is set. dismissTask,
 * posted on the shared Handler, cancels the toast and clears the reference so the next call can
 * show again.
 */
package com.taldadex.app.android.tool;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taldadex.app.android.R;

public class CommToast {

    public static CommToast mToast;
    private static Toast toast;

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that first loads
     * this class.
     */
    private static Handler mhandler = new Handler();

    private static Runnable dismissTask = new Runnable() {
        @Override
        public void run() {

            toast.cancel();
            toast = null;

        }
    };

    public static void showToast(Context context, String text, int... timeout) {

        if (toast != null) {
            Log.i("fulu", "toast is not null!");
            return;
        }
        View layout = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.view_comm_toast, null);
        TextView textView = layout.findViewById(R.id.text);

        // Drawable alpha runs from 0 to 255, so 178 gives the text background about 70% opacity.
        textView.getBackground().setAlpha(178);

        textView.setText(text);

        mhandler.removeCallbacks(dismissTask);

        if (toast != null) {
            toast.setText(text);

        } else {

            toast = new Toast(context.getApplicationContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }

        // An optional first vararg is the delay in milliseconds before dismissTask runs, e.g. 3000
        // hides it after three seconds; with no vararg the toast is dismissed after 1000 ms.
        if (timeout != null && timeout.length > 0) {
            toast.setDuration(timeout[0]);
            mhandler.postDelayed(dismissTask, timeout[0]);
        } else {
            mhandler.postDelayed(dismissTask, 1000);
        }

    }

}
