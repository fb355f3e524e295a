/*
 * Builds a user-name field, a password field and a button in code, and runs a SignInTask on each
 * tap. The task looks up the module's ForumInfo before calling ForumManager.signIn, because signIn
 * targets the module asked about last. On success the credentials are stored for that module and
 * the screen finishes with RESULT_OK; on failure it stays open for another try.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.forum.ResultWrapper;
import com.wellaren.model.forum.ForumInfo;
import com.wellaren.task.BaseAsyncTask;

import iag.group.com.R;

/**
 * Signs in to the forum given by ARG_MODULE_ID, stores the credentials and returns RESULT_OK; a
 * refusal toasts the server's reason.
 */
public class ForumSignInActivity extends AppCompatActivity {
    private ApplicationContext appContext;
    private EditText userName;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        userName = new EditText(this);
        userName.setHint(R.string.user_name);
        password = new EditText(this);
        password.setHint(R.string.password);
        // TYPE_TEXT_VARIATION_PASSWORD masks the typed characters only when combined with
        // TYPE_CLASS_TEXT.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button button = new Button(this);
        button.setText(R.string.sign_in);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SignInTask().execute();
            }
        });
        // The child order (0 name, 1 password, 2 button) is what MainActivityTest relies on to
        // fill in and submit the form.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(userName);
        layout.addView(password);
        layout.addView(button);
        setContentView(layout);
    }

    private final class SignInTask extends BaseAsyncTask {
        /**
         * These initialisers run when the task is built on the main thread at the tap, so the
         * background thread never reads the EditTexts, and later typing does not change a running
         * attempt.
         */
        private final String name = userName.getText().toString();
        private final String pass = password.getText().toString();
        private ForumInfo forum;

        @Override
        protected Object doInBackground() {
            // This must come before signIn, because getForumInfo sets lastModuleId, which signIn
            // reads. A missing extra gives module 0, which gets no URL unless it is the configured
            // module, so the call then fails.
            forum = appContext.forumManager.getForumInfo(getIntent().getLongExtra("ARG_MODULE_ID", 0));
            return appContext.forumManager.signIn(name, pass);
        }

        @Override
        protected void onPostExecute(Object result) {
            ResultWrapper<?> wrapper = (ResultWrapper<?>) result;
            if (wrapper.success) {
                appContext.credentialStore.setUserName(forum, name);
                appContext.credentialStore.setPassword(forum, pass);
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(ForumSignInActivity.this, wrapper.message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
