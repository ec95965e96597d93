/*
 * Drives the settings screen through Robolectric list clicks and dialogs. It checks both the
 * values saved in the shared settings and how a render built by GLRenderTest.startedRender uses
 * them. After a frame, the tests read the viewport, colour and draw arguments that GLCalls holds.
 * The list positions follow the order that the first test checks: speed at 0, quality at 1, fog at
 * 2, fog colour at 3 and cloudiness at 4. click and choose idle the main looper after each click,
 * so that dialogs and saves have run before any assertion.
 */
package com.ralmenex.sky;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListView;
import android.widget.SeekBar;

import com.ralmenex.oglesapi.GLCalls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * A fresh activity and settings handle are built for each test by openSettings.
     */
    private SettingsActivity activity;
    private SharedPreferences settings;

    @Before
    public void openSettings() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings = activity.getSharedPreferences(Constants.settingsSharedPreferenceName, Context.MODE_PRIVATE);
    }

    /**
     * The return value is only meaningful when the clicked row opens a dialog. The fog test clicks
     * position 2 and ignores it.
     */
    private AlertDialog click(int position) {
        ListView list = activity.getListView();
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void choose(int position, int entry) {
        // Opens the row's dialog, then clicks the entry at that index in the dialog's own list.
        shadowOf(click(position).getListView()).performItemClick(entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheFiveSettings() {
        PreferenceScreen screen = activity.getPreferenceScreen();
        String[] titles = new String[screen.getPreferenceCount()];
        for (int i = 0; i < titles.length; i++) {
            Preference preference = screen.getPreference(i);
            titles[i] = preference.getTitle() + " / " + preference.getSummary();
        }
        assertArrayEquals(new String[] {
                "Motion speed / How fast the flight goes",
                "Quality / The resolution that the clouds are drawn at",
                "Fog / Far clouds fade into the fog colour",
                "Fog colour / The colour that far clouds fade into",
                "Cloudiness / How many clouds the flight passes" }, titles);
        assertEquals(5, activity.getListView().getCount());
    }

    @Test
    public void chosenListEntriesAreSavedAndTakenByTheRunningRender() {
        GLRender render = GLRenderTest.startedRender(activity.getApplicationContext());

        // Quality entry 2 is saved as "256", fog colour entry 2 as "#F4A460" and cloudiness entry
        // 0 as "60", as the assertions below show.
        choose(1, 2);
        choose(3, 2);
        choose(4, 0);

        assertEquals("256", settings.getString(activity.getString(R.string.quality_key), null));
        assertEquals("#F4A460", settings.getString(activity.getString(R.string.fog_color_key), null));
        assertEquals("60", settings.getString(activity.getString(R.string.cloudiness_key), null));
        // Cleared so that the values read next come only from the frame drawn after the choices.
        GLCalls.reset();
        render.onDrawFrame(null);
        assertArrayEquals(new int[] { 256, 256 }, GLCalls.viewport);
        // Each byte of #F4A460 is divided by 255, and the fourth component is 1 while fog is on.
        assertArrayEquals(new float[] { 0xF4 / 255f, 0xA4 / 255f, 0x60 / 255f, 1 }, GLCalls.uniform4f, 0.0001f);
        // 4000 cut to 3960, the largest multiple of 60 below 3990: 66 planes of 6 vertices
        assertArrayEquals(new int[] { GLES20.GL_TRIANGLES, 66 * 6 }, GLCalls.drawn);
    }

    @Test
    public void fogTickedOffIsSavedAndTakenByTheRunningRender() {
        GLRender render = GLRenderTest.startedRender(activity.getApplicationContext());

        click(2);

        assertFalse(settings.getBoolean(activity.getString(R.string.fog_key), true));
        render.onDrawFrame(null);
        assertArrayEquals(new float[] { 0x52 / 255f, 0x99 / 255f, 0xD1 / 255f, 0 }, GLCalls.uniform4f, 0.0001f);
    }

    @Test
    public void theSliderSavesOnOkAndNothingOnCancel() {
        GLRender render = GLRenderTest.startedRender(activity.getApplicationContext());
        String key = activity.getString(R.string.motion_speed_key);

        AlertDialog dialog = click(0);
        SeekBar slider = dialog.findViewById(R.id.slider);
        // The slider opens at progress 2 because no speed has been saved yet.
        assertEquals(2, slider.getProgress());
        slider.setProgress(7);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel must leave the key absent, not just unchanged.
        assertFalse(settings.contains(key));

        dialog = click(0);
        ((SeekBar) dialog.findViewById(R.id.slider)).setProgress(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Progress 5 is saved as 6, one more than the slider position.
        assertEquals(6, settings.getInt(key, 0));
        // The render takes the new speed without a frame being drawn.
        assertEquals(6, GLRenderTest.speedOf(render), 0.0001);
    }

    @Test
    public void aChangeMadeWhileAFrameDrawsIsTakenWholeByTheNextFrame() {
        GLRender render = GLRenderTest.startedRender(activity.getApplicationContext());

        // the setting changes while the frame draws its first set of planes: the second set keeps
        // the frame's spacing
        GLCalls.reset();
        // The hook commits the new cloudiness in the middle of the draw. It then clears drawn, so
        // that only the draw calls made after the change are recorded.
        GLCalls.duringDraw = () -> {
            settings.edit().putString(activity.getString(R.string.cloudiness_key), "60").commit();
            GLCalls.drawn = null;
        };
        render.onDrawFrame(null);
        // 133 planes still follow the spacing the frame began with, not the 66 planes that the new
        // setting gives.
        assertArrayEquals(new int[] { GLES20.GL_TRIANGLES, 133 * 6 }, GLCalls.drawn);

        GLCalls.reset();
        render.onDrawFrame(null);
        assertArrayEquals(new int[] { GLES20.GL_TRIANGLES, 66 * 6 }, GLCalls.drawn);
    }
}
