/*
 * Robolectric tests of the song publishing form. Each test starts the game with a Facebook user
 * signed in, writes a song into song.json in the cache folder, opens EditSongActivity through
 * AppActivity.openEditSong, fills the form and clicks submit. Results are read from the views,
 * dialogs and toasts the form shows, and from the lines Game.logged returns for Firestore,
 * AppTracker and the Lua bridge.
 */
package com.lansaren.piano.localsongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lansaren.piano.Game;
import com.lansaren.piano.LoadingDialog;
import com.lansaren.piano.R;
import com.lansaren.piano.RemoteConfigHelper;
import com.lansaren.piano.login.LoginHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditSongActivityTest {
    /**
     * The stored Firestore line must carry this song unchanged, followed by a newline.
     */
    private static final String SONG = "{\"notes\":[60,62]}";
    private AppActivity app;

    /**
     * Uploads need a signed-in user who is not anonymous, as the last test shows. The number is
     * the callback id the login answers to, and the idle lets the login finish first.
     */
    @Before
    public void signInWithFacebook() {
        app = Game.start();
        LoginHelper.login(1);
        Game.idle();
    }

    /**
     * This always writes the same file, so a later call replaces what an open form will read.
     */
    private String file(String text) throws Exception {
        File file = new File(app.getCacheDir(), "song.json");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /**
     * Robolectric records the intent that openEditSong starts instead of launching it. The form is
     * therefore built from that intent and taken through setup, which creates, starts and resumes
     * it.
     */
    private EditSongActivity open(String path) {
        AppActivity.openEditSong(path);
        Game.idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(EditSongActivity.class, intent).setup().get();
    }

    private static void fill(EditSongActivity form, String name, String author, String player, boolean agreed) {
        ((TextView) form.findViewById(R.id.name_editText)).setText(name);
        ((TextView) form.findViewById(R.id.author_editText)).setText(author);
        ((TextView) form.findViewById(R.id.player_editText)).setText(player);
        ((CheckBox) form.findViewById(R.id.checkBox)).setChecked(agreed);
    }

    /** Submits the filled form and lets the upload answer; gives the dialog shown last. */
    private static Dialog submit(EditSongActivity form) {
        form.findViewById(R.id.submit_btn).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog must be up right after the click, before any idle.
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        Game.idle();
        // After the idle the loading dialog must be closed whether the upload worked or failed.
        // What is returned is the success dialog or the failure dialog.
        assertFalse(loading.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String last(List<String> messages) {
        return messages.get(messages.size() - 1);
    }

    @Test
    public void flagsShowWhileFieldsAreEmptyAndBoxUnchecked() throws Exception {
        EditSongActivity form = open(file(SONG));
        // Field i goes with flag i: each flag shows while its field is empty. The fourth flag
        // follows the box and shows while the box is unchecked.
        int[] fields = {R.id.name_editText, R.id.author_editText, R.id.player_editText};
        int[] flags = {R.id.flag_1, R.id.flag_2, R.id.flag_3};
        for (int i = 0; i < 3; i++) {
            TextView field = form.findViewById(fields[i]);
            View flag = form.findViewById(flags[i]);
            assertEquals(View.VISIBLE, flag.getVisibility());
            field.setText("a");
            assertEquals(View.GONE, flag.getVisibility());
            field.setText("");
            assertEquals(View.VISIBLE, flag.getVisibility());
        }
        CheckBox box = form.findViewById(R.id.checkBox);
        View flag = form.findViewById(R.id.flag_4);
        assertEquals(View.VISIBLE, flag.getVisibility());
        box.setChecked(true);
        assertEquals(View.GONE, flag.getVisibility());
        box.setChecked(false);
        assertEquals(View.VISIBLE, flag.getVisibility());
    }

    @Test
    public void publishedSongIsStoredAndSuccessDialogLeadsOn() throws Exception {
        EditSongActivity form = open(file(SONG));
        fill(form, "Ode", "Beethoven", "Ann", true);
        Dialog success = submit(form);

        String stored = last(Game.logged("FirebaseFirestore"));
        // The line is an add into users/<uid>/playlist with a 20-character document id, followed
        // by the data. The (?s) flag lets .* run over the newline the song ends with.
        assertTrue(stored, stored.matches("(?s)add users/" + LoginHelper.getUid() + "/playlist/\\w{20} \\{.*"));
        // Fields are found with contains, so their order is free. difficulty=easy is expected even
        // though the form never sets a difficulty.
        for (String field : new String[] {"songName=Ode", "authorName=Beethoven", "playerName=Ann",
                "difficulty=easy", "json=" + SONG + "\n"}) {
            assertTrue(field, stored.contains(field));
        }
        String event = last(Game.logged("AppTracker"));
        assertTrue(event, event.startsWith("logEvent EVENT_PUBLISH_SONG_SUCCESS {"));
        assertTrue(event, event.contains("songName=Ode"));

        assertTrue(success instanceof PublishSuccDialog && success.isShowing());
        assertEquals(form.getString(R.string.publish_succ_title), text(success, android.R.id.title));
        success.findViewById(android.R.id.button1).performClick();
        assertFalse(success.isShowing());
        Intent back = shadowOf(form).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The CLEAR_TOP intent is handed to the game activity by hand. After the idle, the Lua
        // bridge must be asked to open the originality view.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(app, back);
        Game.idle();
        assertEquals("callLuaGlobalFunctionWithString openView originality",
                last(Game.logged("Cocos2dxLuaJavaBridge")));

        // A second submit on the same form uploads again, and its negative button finishes the
        // form.
        success = submit(form);
        success.findViewById(android.R.id.button2).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void failedUploadOffersToUploadAgain() throws Exception {
        // The loop starts from the 10 characters {"notes":" and adds 10 at a time, stopping at
        // 1,048,580, just over a mebibyte. With the closing "} the file holds 1,048,582
        // characters. Its upload must fail and store nothing.
        StringBuilder big = new StringBuilder("{\"notes\":\"");
        while (big.length() < 1024 * 1024) {
            big.append("0123456789");
        }
        EditSongActivity form = open(file(big + "\"}"));
        fill(form, "Ode", "Beethoven", "Ann", true);
        Dialog failure = submit(form);

        assertTrue(Game.logged("FirebaseFirestore").isEmpty());
        assertTrue(last(Game.logged("AppTracker")).startsWith("logEvent EVENT_PUBLISH_SONG_FAILED {"));
        assertEquals(form.getString(R.string.failure), text(failure, android.R.id.title));
        assertEquals(form.getString(R.string.failure_content), text(failure, android.R.id.message));
        assertEquals(form.getString(R.string.upload_again), text(failure, android.R.id.button1));
        assertEquals(form.getString(R.string.cancel), text(failure, android.R.id.button2));

        // The file is rewritten with the small song while the failure dialog is up, so upload
        // again must read the file anew: the retry stores json=SONG.
        file(SONG);
        failure.findViewById(android.R.id.button1).performClick();
        assertFalse(failure.isShowing());
        Game.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PublishSuccDialog);
        assertTrue(last(Game.logged("FirebaseFirestore")).contains("json=" + SONG));
    }

    @Test
    public void quitClosesFormAndTermsLinkComesFromRemoteConfig() throws Exception {
        EditSongActivity form = open(file(SONG));
        Spanned terms = (Spanned) ((TextView) form.findViewById(R.id.shengming)).getText();
        URLSpan[] links = terms.getSpans(0, terms.length(), URLSpan.class);
        // There must be exactly one link, holding the terms_of_service_url remote config value.
        assertEquals(1, links.length);
        assertEquals(RemoteConfigHelper.getString("terms_of_service_url"), links[0].getURL());
        assertTrue(links[0].getURL().startsWith("https://"));

        form.findViewById(R.id.quit_btn).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void nothingIsUploadedUntilFormFileAndUserAreFit() throws Exception {
        EditSongActivity form = open(file(SONG));
        // Rows 0 to 2 each leave one field empty with the box checked (i < 3). Row 3 fills every
        // field but leaves the box unchecked. None of the four clicks may show a dialog or a
        // toast.
        String[][] incomplete = {{"", "b", "c"}, {"a", "", "c"}, {"a", "b", ""}, {"a", "b", "c"}};
        for (int i = 0; i < 4; i++) {
            fill(form, incomplete[i][0], incomplete[i][1], incomplete[i][2], i < 3);
            form.findViewById(R.id.submit_btn).performClick();
        }
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());

        form = open(new File(app.getCacheDir(), "missing.json").getPath());
        fill(form, "a", "b", "c", true);
        form.findViewById(R.id.submit_btn).performClick();
        assertEquals(form.getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());

        form = open(file("<song/>"));
        fill(form, "a", "b", "c", true);
        form.findViewById(R.id.submit_btn).performClick();
        assertEquals(form.getString(R.string.json_format_error), ShadowToast.getTextOfLatestToast());

        form = open(file(SONG));
        fill(form, "a", "b", "c", true);
        // With the form and the file both fit, neither a signed-out click nor an anonymous click
        // may show a dialog or reach Firestore.
        LoginHelper.logout(2);
        Game.idle();
        form.findViewById(R.id.submit_btn).performClick();
        LoginHelper.signInAnonymously(3);
        Game.idle();
        assertTrue(LoginHelper.isAnonymous());
        form.findViewById(R.id.submit_btn).performClick();
        Game.idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(Game.logged("FirebaseFirestore").isEmpty());
    }
}
