/*
 * Collects permission names and options, then runs one request. request checks the current state,
 * may show an explanation dialog, and hands the missing permissions to a RequestFragment added to
 * the activity. If the overlay permission is missing, the fragment opens its settings page first,
 * then shows the system dialog for the rest, and on the answer calls report on the same builder.
 * report reads the granted state again, so the listener hears what is true now rather than what
 * the dialog returned, and may then offer the app's settings page.
 */
package com.galmeto.kkcommon.util.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for runtime permissions and reports the outcome to a {@link PermissionListener}:
 * <pre>
 * PermissionBuilder.with(activity)
 *         .setOptions(true, false)
 *         .setText(PermissionText.Messages.PHONE_STATE)
 *         .addPermission(Manifest.permission.READ_PHONE_STATE)
 *         .request(listener);
 * </pre>
 * Permissions already granted are reported at once. Otherwise the request goes through the
 * activity (a headless fragment receives the answer), and the outcome is read back from the real
 * permission state of the app.
 */
public class PermissionBuilder {
    private static final String TAG = "PermissionBuilder";
    private static final String FRAGMENT_TAG = "kk_permission_request";
    /**
     * One code serves both the overlay settings page and the permission dialog; the fragment
     * ignores results with any other code.
     */
    private static final int REQUEST_CODE = 0x4b4b;

    private final Context context;
    /**
     * Requested names in the order added, with no duplicates or empty names.
     */
    private final List<String> permissions = new ArrayList<>();
    private boolean explain;
    private boolean guideToSettings;
    private String text;

    private PermissionBuilder(Context context) {
        this.context = context;
    }

    public static PermissionBuilder with(Context context) {
        return new PermissionBuilder(context);
    }

    public static PermissionBuilder with(android.support.v4.app.Fragment fragment) {
        // The fragment's activity is used, so the request then runs as if made from that activity.
        return new PermissionBuilder(fragment.getActivity());
    }

    /**
     * @param explain         show the text (when set) before asking again for a permission the
     *                        user has refused once
     * @param guideToSettings after a refusal with "don't ask again", offer the app's settings page
     */
    public PermissionBuilder setOptions(boolean explain, boolean guideToSettings) {
        this.explain = explain;
        this.guideToSettings = guideToSettings;
        return this;
    }

    /**
     * The text that tells the user why the permissions are needed.
     */
    public PermissionBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public PermissionBuilder addPermission(String... names) {
        if (names != null) {
            for (String name : names) {
                if (!TextUtils.isEmpty(name) && !permissions.contains(name)) {
                    permissions.add(name);
                }
            }
        }
        return this;
    }

    /**
     * Starts the request; listener hears the outcome.
     */
    public void request(PermissionListener listener) {
        if (listener == null) {
            // A do-nothing listener, so every later path can call it without a null check.
            listener = new PermissionListener() {
            };
        }
        List<String> missing = getDenied(context, permissions);
        // When nothing is missing, an empty request included, the outcome is reported as all
        // granted, with no dialog and no fragment.
        if (missing.isEmpty()) {
            listener.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        // Without a live activity nothing can be asked, so the current state is reported with
        // forever false.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            report(context, permissions, listener, false);
            return;
        }
        Activity activity = (Activity) context;
        final PermissionListener target = listener;
        // The explanation shows only when explain is on, a text is set, and the system says a
        // rationale is due for at least one missing permission.
        if (explain && !TextUtils.isEmpty(text) && shouldExplain(activity, missing)) {
            // Back and outside taps cannot dismiss this dialog, so one of its buttons always runs:
            // OK asks for the permissions, and Cancel reports without asking.
            new AlertDialog.Builder(activity)
                    .setMessage(text)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> startRequest(activity, missing, target))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> report(activity, permissions, target, false))
                    .show();
        } else {
            startRequest(activity, missing, target);
        }
    }

    private void startRequest(Activity activity, List<String> missing, PermissionListener listener) {
        FragmentManager fm = activity.getFragmentManager();
        RequestFragment fragment = new RequestFragment();
        // The fragment gets its inputs as fields, not arguments; if the system recreates it, they
        // are gone and its onCreate removes it.
        fragment.builder = this;
        fragment.all = new ArrayList<>(permissions);
        fragment.missing = missing;
        fragment.listener = listener;
        // Allowing state loss lets the request start even after the activity has saved its state.
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * Reports the real state of all to the listener. A refusal for good may lead to the settings
     * dialog when guideToSettings is on.
     */
    void report(Context ctx, List<String> all, PermissionListener listener, boolean forever) {
        // The state is read again here, so a permission granted elsewhere in the meantime counts.
        // For example, asking for CAMERA and RECORD_AUDIO with only CAMERA granted calls
        // onGranted([CAMERA], false), then onDenied([RECORD_AUDIO], forever).
        List<String> denied = getDenied(ctx, all);
        List<String> granted = new ArrayList<>(all);
        granted.removeAll(denied);
        if (denied.isEmpty()) {
            listener.onGranted(granted, true);
            return;
        }
        if (!granted.isEmpty()) {
            listener.onGranted(granted, false);
        }
        listener.onDenied(denied, forever);
        if (forever && guideToSettings && ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
            Activity activity = (Activity) ctx;
            // The settings offer needs a live activity, and its message falls back to the app's
            // label when no text is set. Nothing is reported after the user comes back from
            // settings.
            new AlertDialog.Builder(activity)
                    .setMessage(!TextUtils.isEmpty(text) ? text : activity.getPackageManager()
                            .getApplicationLabel(activity.getApplicationInfo()).toString())
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.startActivity(
                            new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null))))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    private static boolean shouldExplain(Activity activity, List<String> missing) {
        for (String permission : missing) {
            // The overlay permission has no rationale state of its own, so it never brings up the
            // explanation.
            if (!Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)
                    && activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    static boolean isGranted(Context context, String permission) {
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            // Before Android 6.0 overlays need no grant; from then on the overlay setting decides,
            // not checkSelfPermission.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    static List<String> getDenied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        // Keeps the input order; an empty list gives an empty result.
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * Headless fragment that asks for the missing permissions and hands the answer back. The
     * overlay permission has no dialog of its own: its settings page is opened instead.
     */
    public static class RequestFragment extends Fragment {
        PermissionBuilder builder;
        List<String> all;
        List<String> missing;
        PermissionListener listener;
        /**
         * onResume runs again when the permission dialog or the settings page closes; this flag
         * stops a second request.
         */
        private boolean requested;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (builder == null) {
                // Recreated by the system without its request: nothing to report to.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            if (builder == null || requested) {
                return;
            }
            requested = true;
            List<String> runtime = new ArrayList<>(missing);
            // The overlay permission is handled first, on its settings page, and the runtime ones
            // are asked on return in onActivityResult.
            if (runtime.remove(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName()));
                try {
                    startActivityForResult(intent, REQUEST_CODE);
                    return;
                } catch (Exception e) {
                    Logger.warn(TAG, "no overlay settings: " + e);
                }
            }
            // Only the overlay was missing and its page failed to open, so the outcome is reported
            // at once.
            if (runtime.isEmpty()) {
                finish(false);
            } else {
                requestPermissions(runtime.toArray(new String[0]), REQUEST_CODE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The page's result code is not used, because report reads the overlay state itself.
            if (requestCode == REQUEST_CODE) {
                List<String> runtime = new ArrayList<>(missing);
                runtime.remove(Manifest.permission.SYSTEM_ALERT_WINDOW);
                if (runtime.isEmpty()) {
                    finish(false);
                } else {
                    requestPermissions(runtime.toArray(new String[0]), REQUEST_CODE);
                }
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            boolean forever = false;
            Activity activity = getActivity();
            // forever is set when any permission was refused and the system no longer offers a
            // rationale for it. An empty result, as when the request is interrupted, leaves it
            // false.
            for (int i = 0; i < permissions.length && activity != null; i++) {
                if (grantResults.length > i && grantResults[i] != PackageManager.PERMISSION_GRANTED
                        && !activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    forever = true;
                }
            }
            Logger.debug(TAG, "result " + Arrays.toString(permissions) + " forever=" + forever);
            finish(forever);
        }

        private void finish(boolean forever) {
            // Once the fragment is detached from its activity, it neither removes itself nor
            // reports, so the listener hears nothing.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            builder.report(activity, all, listener, forever);
        }
    }
}
