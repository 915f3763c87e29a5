/*
 * Launches a caller-supplied intent for a result from a new-task activity and turns the outcome
 * into a boolean callback, so a caller that holds only a Context can receive a result. start
 * stores the callback in a static field, wraps the intent as an extra and starts this activity.
 * onCreate launches the wrapped intent, and deliverResult passes the outcome to the callback once,
 * clears it and finishes.
 */
package com.quameza.romsdk.internal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class TranslucentActivity extends AppCompatActivity {

    /**
     * Static, so calling start again before a result arrives replaces the pending callback.
     */
    private static ResultCallback resultCallback;

    public static void start(Context context, Intent intent, int flags, ResultCallback callback){
        resultCallback = callback;
        Intent tIntent = new Intent(context, TranslucentActivity.class);
        tIntent.putExtra("intent", intent);
        // A value of -1 means no extra flags; any other value is combined with
        // FLAG_ACTIVITY_NEW_TASK, which startActivity needs when the context is not an activity.
        tIntent.addFlags(flags == -1 ? Intent.FLAG_ACTIVITY_NEW_TASK : flags | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(tIntent);
    }

    private void deliverResult(Boolean result) {
        if (resultCallback != null) {
            resultCallback.onResult(result);
            resultCallback = null;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, since registerForActivityResult must be called before the
        // activity is started; registered again after recreation so the pending result still
        // arrives, but launched only on the first creation.
        ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContract<Intent, Boolean>() {
            @NonNull
            @Override
            public Intent createIntent(@NonNull Context context, Intent input) {
                return input;
            }

            @Override
            public Boolean parseResult(int resultCode, @Nullable Intent intent) {
                // Any result other than RESULT_OK, including cancel, maps to false.
                return resultCode == RESULT_OK;
            }
        }, this::deliverResult);
        if (savedInstanceState == null) {
            launcher.launch(getIntent().getParcelableExtra("intent"));
        }
    }

    public interface ResultCallback {
        void onResult(boolean result);
    }
}
