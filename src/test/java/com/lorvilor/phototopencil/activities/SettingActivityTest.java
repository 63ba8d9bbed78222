/*
 * Tests the settings screen. It covers the lock-screen switch persisted under "ShowLockScreen" and
 * the output folder picked through the directory chooser library and kept under "dirFolder". It
 * also covers the rows that open the policy page, the about dialog, the store page and the ads
 * page, and the one that closes the screen. The folder test runs the real chooser activity on the
 * intent the screen sent and feeds the chooser's result back.
 */
package com.lorvilor.phototopencil.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import com.orhanobut.hawk.Hawk;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Each call builds a fresh activity, so a second start sees only what was persisted.
     */
    private SettingActivity start() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void lockScreenSwitchIsKept() {
        SettingActivity activity = start();
        // The switch is on while nothing is stored, which matches the default of true read below.
        assertTrue(activity.smartLockSwitch.isChecked());
        activity.smartLockSwitch.performClick();
        assertFalse(Hawk.get("ShowLockScreen", true));
        // A new instance starts unchecked, so the value is read back from storage and not only
        // kept in the old view.
        assertFalse(start().smartLockSwitch.isChecked());
    }

    @Test
    public void folderPickedInTheChooserIsKeptAndShown() {
        SettingActivity activity = start();
        // With no folder stored, the label shows the default Sketchy Photo folder on external
        // storage.
        assertEquals(Environment.getExternalStorageDirectory() + File.separator + "Sketchy Photo",
                activity.dirFolderText.getText().toString());

        activity.chooseFolderLayout.performClick();
        ShadowActivity.IntentForResult chooserRequest = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DirectoryChooserActivity.class.getName(), chooserRequest.intent.getComponent().getClassName());
        // The request carries the chooser's config extra, which the chooser reads when it is
        // started below.
        assertNotNull(chooserRequest.intent.getParcelableExtra("config"));

        // The served directory chooser opens on the external storage and the user confirms it.
        DirectoryChooserActivity chooser = Robolectric.buildActivity(DirectoryChooserActivity.class,
                chooserRequest.intent).setup().get();
        // Runs the tasks the chooser posted during start before its button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        Button confirm = chooser.findViewById(net.rdrei.android.dirchooser.R.id.btnConfirm);
        confirm.performClick();
        // 1 is the result code the chooser returns for a picked folder, and the same code is
        // replayed to the settings screen below.
        assertEquals(1, shadowOf(chooser).getResultCode());
        Intent picked = shadowOf(chooser).getResultIntent();
        String folder = picked.getStringExtra("selected_dir");
        assertNotNull(folder);

        // The picked path is stored under dirFolder and shown as the label.
        shadowOf(activity).receiveResult(chooserRequest.intent, 1, picked);
        assertEquals(folder, Hawk.get("dirFolder"));
        assertEquals(folder, activity.dirFolderText.getText().toString());

        // A cancelled chooser changes nothing.
        shadowOf(activity).receiveResult(chooserRequest.intent, SettingActivity.RESULT_CANCELED, null);
        assertEquals(folder, activity.dirFolderText.getText().toString());
    }

    @Test
    public void policyAboutRateAdsAndBack() {
        SettingActivity activity = start();
        activity.policyLayout.performClick();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // The policy row opens a plain view intent for a web page.
        assertEquals(Uri.parse("https://developer.example/policy"), policy.getData());

        activity.informationLayout.performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());

        // Rating opens the store's market URI for this app's package.
        activity.giveFiveStarText.performClick();
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()),
                shadowOf(activity).getNextStartedActivity().getData());

        activity.triggerImage.performClick();
        assertEquals(AdsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.backLayout.performClick();
        assertTrue(activity.isFinishing());
    }
}
