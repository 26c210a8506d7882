/*
 * Screen for publishing a local song file under the signed-in user's account. onCreate reads the
 * file path from the launching intent and wires the three name fields and a consent checkbox so
 * their marker views show while input is empty or unchecked. On submit, onClick requires all three
 * names and the checked box. uploadToFirestore then reads and validates the file as JSON and adds
 * a document under the user's playlist subcollection. The asynchronous result logs an analytics
 * event and, only while the activity is still alive, swaps the loading dialog for a success or
 * failure dialog. The failure dialog can retry by re-running onClick.
 */
package com.lansaren.piano.localsongs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaren.piano.FirebaseHelper;
import com.lansaren.piano.LoadingDialog;
import com.lansaren.piano.R;
import com.lansaren.piano.RemoteConfigHelper;
import com.lansaren.piano.login.LoginHelper;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;

import unnamed.JsonUtil;
import unnamed.JsonUtils;

public class EditSongActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "LocalSongsActivity";
    private Button quitBtn = null, submitBtn;
    private EditText songNameEditText, authorNameEditText, playerNameEditText;
    /**
     * Path of the song file, taken from the "absolutePath" intent extra. It stays null when the
     * intent has no such extra.
     */
    private String mJsonPath;

    private FirebaseFirestore mFirestore;
    private LoadingDialog mLoadingDialog;
    private ImageView mCheckBoxFlagView;
    private CheckBox mCheckBox;

    /**
     * Set in onDestroy so the Firestore callbacks, which can arrive after the screen has closed,
     * skip touching any dialogs.
     */
    private boolean mIsDestroyed = false;
    /**
     * Documents are stored at users/{uid}/playlist, keyed by the signed-in user's id.
     */
    private static final String FIREBASE_ROOT = "users";
    private static final String FIREBASE_SUB = "playlist";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_song);

        songNameEditText = findViewById(R.id.name_editText);
        // flag_1 is shown while this field is empty and hidden once it has text. The author and
        // player fields below follow the same pattern with flag_2 and flag_3.
        songNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged " + s + " length " + s.length() + " start " + start + " before " + before + " count " + count);
                if (s.length() == 0) {
                    findViewById(R.id.flag_1).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.flag_1).setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        authorNameEditText = findViewById(R.id.author_editText);
        authorNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged " + s + " length " + s.length() + " start " + start + " before " + before + " count " + count);
                if (s.length() == 0) {
                    findViewById(R.id.flag_2).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.flag_2).setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        playerNameEditText = findViewById(R.id.player_editText);
        playerNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged " + s + " length " + s.length() + " start " + start + " before " + before + " count " + count);
                if (s.length() == 0) {
                    findViewById(R.id.flag_3).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.flag_3).setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Intent intent = getIntent();
        if(intent != null) {
            mJsonPath = intent.getStringExtra("absolutePath");
        }
        quitBtn = findViewById(R.id.quit_btn);
        quitBtn.setOnClickListener(this);
        submitBtn = findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);

        // flag_4 mirrors the checkbox: it is visible while the box is unchecked and hidden when
        // the box is checked.
        mCheckBoxFlagView = findViewById(R.id.flag_4);
        mCheckBox = findViewById(R.id.checkBox);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCheckBoxFlagView.setVisibility(View.GONE);
                } else {
                    mCheckBoxFlagView.setVisibility(View.VISIBLE);
                }
            }
        });

        TextView textView = findViewById(R.id.shengming);
        // Builds the consent text with a link to the terms URL read from remote config.
        // LinkMovementMethod is what makes that anchor respond to taps.
        textView.setText(Html.fromHtml(
                "I agree that this song complies with Piano Dream <a href='" + RemoteConfigHelper.getString("terms_of_service_url") + "'>Terms of Service</a> and does not infringe on anyone else‘s rights."));
        textView.setClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        mFirestore = FirebaseFirestore.getInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsDestroyed = true;
    }

    @Override
    public void onClick(View v) {
        if(v.equals(quitBtn)){
            finish();
        } else if(v.equals(submitBtn)) {
            // Each empty field returns silently with no message, and an unchecked box also does
            // nothing. The check compares with "", so a whitespace-only name passes.
            final String songName = songNameEditText.getText().toString();
            if (songName.equals("")) {
                return;
            }
            Log.d(TAG, "song name is " + songName);
            final String authorName = authorNameEditText.getText().toString();
            if (authorName.equals("")) {
                return;
            }
            Log.d(TAG, "author name is " + authorName);
            final String playerName = playerNameEditText.getText().toString();
            if (playerName.equals("")) {
                return;
            }
            Log.d(TAG, "player name is " + playerName);

            if (mCheckBox.isChecked()) {
                uploadToFirestore(songName, authorName, playerName);
            }
        }
    }

    private void uploadToFirestore(final String songName, final String authorName, final String playerName) {
        // An empty uid means no user is signed in, and anonymous accounts are also refused. Both
        // cases only log and return, with no message to the user.
        String uid = LoginHelper.getUid();
        if (uid.equals("")) {
            Log.e(TAG, "未登陆");
            return;
        }
        if (LoginHelper.isAnonymous()) {
            Log.e(TAG, "匿名登录");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("songName", songName);
        map.put("authorName", authorName);
        map.put("playerName", playerName);
        // Difficulty is always sent as "easy", whatever the file contains.
        map.put("difficulty", "easy");

        StringBuilder jsonStringBuilder = new StringBuilder();
        // mJsonPath must be set here. A missing file shows a toast and stops before anything is
        // read or uploaded.
        File file = new File(mJsonPath);
        if (!file.exists()) {
            Toast.makeText(this, getString(R.string.file_not_exist), Toast.LENGTH_LONG).show();
            return;
        }

        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String jsonString;
            // readLine strips line endings, and each line is rejoined with '\n'. The stored text
            // therefore uses '\n' throughout and always ends with one, even when the file does
            // not.
            while ((jsonString = reader.readLine()) != null){
                jsonStringBuilder.append(jsonString);
                jsonStringBuilder.append('\n');
            }
            reader.close();
        } catch (IOException e) {
            Log.e(TAG, "读取文件错误", e);
            Toast.makeText(this, getString(R.string.read_file_error), Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // Malformed JSON makes validate throw. The catch shows a toast and returns before the
            // loading dialog appears or any upload starts.
            JsonUtil.validate(jsonStringBuilder.toString());
        } catch (Exception e) {
            Log.e(TAG, "json 文件格式错误", e);
            Toast.makeText(this, getString(R.string.json_format_error), Toast.LENGTH_LONG).show();
            return;
        }

        map.put("json", jsonStringBuilder.toString());
        Log.d(TAG, "json = " + jsonStringBuilder.toString());

        // Shown before the network call and dismissed in both callbacks. It is not cancellable, so
        // the user waits for the result.
        showLoadingDialog();

        CollectionReference collection = mFirestore.collection(FIREBASE_ROOT).document(uid).collection(FIREBASE_SUB);
        // add creates a new document with a generated id on every call. Submitting the same song
        // twice therefore stores two entries rather than overwriting one.
        collection.add(map).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
            @Override
            public void onSuccess(DocumentReference documentReference) {
                Log.d(TAG, "上传歌曲成功");
                Map<String, Object> params = new HashMap<>();
                params.put("songName", songName);
                params.put("authorName", authorName);
                params.put("playerName", playerName);
                // The analytics event carries only the three names as JSON, not the song text. The
                // failure path below logs the same fields under a different event name.
                FirebaseHelper.logEvent("EVENT_PUBLISH_SONG_SUCCESS", JsonUtils.toJson(params));
                // Skipped after onDestroy so that no dialog is shown on a finished activity.
                if (!mIsDestroyed) {
                    hideLoadingDialog();
                    showSuccessDialog();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "上传歌曲失败", e);
                Map<String, Object> params = new HashMap<>();
                params.put("songName", songName);
                params.put("authorName", authorName);
                params.put("playerName", playerName);
                FirebaseHelper.logEvent("EVENT_PUBLISH_SONG_FAILED", JsonUtils.toJson(params));
                if (!mIsDestroyed) {
                    hideLoadingDialog();
                    showFailureDialog();
                }
            }
        });
    }

    /**
     * The first button dismisses the dialog and opens AppActivity with view="originality".
     * CLEAR_TOP with SINGLE_TOP reuses an existing instance of that activity in the back stack
     * instead of stacking a new one. The second button closes this screen. This dialog keeps its
     * default texts.
     */
    private void showSuccessDialog() {
        final PublishSuccDialog dialog = new PublishSuccDialog(this);
        dialog.setOnClickBtnListener(new PublishSuccDialog.OnClickBtnListener() {
            @Override
            public void onFirstBtnClicked() {
                dialog.dismiss();
                // 跳转到Originality
                Intent intent = new Intent(EditSongActivity.this, AppActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("view", "originality");
                startActivity(intent);
            }

            @Override
            public void onSecondBtnClicked() {
                dialog.dismiss();
                finish();
            }
        }).show();
    }

    /**
     * Reuses the success dialog class with failure texts. The retry button calls
     * onClick(submitBtn), which repeats the field checks, the file read, the validation and the
     * upload from the start.
     */
    private void showFailureDialog() {
        final PublishSuccDialog dialog = new PublishSuccDialog(this);
        dialog.setOnClickBtnListener(new PublishSuccDialog.OnClickBtnListener() {
            @Override
            public void onFirstBtnClicked() {
                dialog.dismiss();
                onClick(submitBtn);
            }

            @Override
            public void onSecondBtnClicked() {
                dialog.dismiss();
            }
        });
        dialog.setTitle(getString(R.string.failure));
        dialog.setContent(getString(R.string.failure_content));
        dialog.setBtnTitle1(getString(R.string.upload_again));
        dialog.setBtnTitle2(getString(R.string.cancel));
        dialog.show();
    }

    /**
     * Creating the dialog only when none exists prevents a second loading dialog from stacking if
     * an upload is started again.
     */
    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.show();
            mLoadingDialog.setCancelable(false);
        }
    }

    /**
     * Exceptions from dismiss are logged rather than thrown. Clearing the reference afterwards
     * lets the next showLoadingDialog create a fresh dialog.
     */
    private void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            try {
                mLoadingDialog.dismiss();
            } catch (Exception e) {
                Log.e(TAG, "hideLoadingDialog Exception", e);
            }
            mLoadingDialog = null;
        }
    }
}
