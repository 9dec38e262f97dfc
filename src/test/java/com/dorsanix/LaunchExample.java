package com.dorsanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The README's start command: the launcher activity of the manifest, run in Robolectric against the
 * backend stand-in. It agrees to the privacy dialog, cancels an update that may wait, and prints each
 * screen and dialog it reaches.
 * Not run by `mvn test` (its name is no test name); run it with -Dtest=LaunchExample.
 */
public class LaunchExample extends BackendTestBase {
    @Test
    public void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        System.out.println("backend stand-in: " + server.url() + "\nscreen: " + cls.getName());
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + ((TextView) privacy.findViewById(android.R.id.message)).getText());
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != privacy || shadowOf(activity).peekNextStartedActivity() != null);
        Dialog next = ShadowDialog.getLatestDialog();
        if (next != privacy) {
            TextView version = next.findViewById(com.dorsanix.union.R.id.app_version);
            System.out.println("dialog: update " + (version == null ? next : version.getText()));
            View cancel = next.findViewById(com.dorsanix.union.R.id.app_cancel);
            if (cancel != null && cancel.getVisibility() == View.VISIBLE) {
                System.out.println("tap: cancel");
                cancel.performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            }
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("next screen: " + (started == null ? "(none yet)" : started.getComponent().getClassName()));
    }
}
