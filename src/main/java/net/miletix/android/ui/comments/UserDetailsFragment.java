/*
 * Dialog that collects a username and an email, pre-filled from the stored UserProfile, and
 * reports back through a ResultReceiver. newInstance puts the receiver and the request code into
 * the fragment's arguments, and onActivityCreated reads them back. Pressing OK checks the fields,
 * sends the request code as the result code, saves the profile and closes the dialog.
 */
package net.miletix.android.ui.comments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import net.miletix.android.R;
import net.miletix.android.ui.comments.model.UserProfile;

/**
 * Fragment used for displaying user details dialog.
 */
public class UserDetailsFragment extends DialogFragment implements View.OnClickListener {

    private static final String EXTRA_RESULT_RECEIVER = "EXTRA_RESULT_RECEIVER";
    private static final String EXTRA_REQUEST_CODE = "EXTRA_REQUEST_CODE";
    private ResultReceiver resultReceiver;
    private EditText usernameEditText;
    private EditText emailEditText;
    private UserProfile userProfile = UserProfile.getInstance();
    public static final String TAG = "UserDetailsFragment";

    /**
     * Sent back as the result code so that the receiver can tell which flow opened this dialog.
     */
    private int requestCode;


    /**
     * The framework needs this empty public constructor to recreate the fragment; all state
     * travels in the arguments.
     */
    public UserDetailsFragment() {
    }


    public static DialogFragment newInstance(int requestCode, ResultReceiver resultReceiver) {
        UserDetailsFragment f = new UserDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_RESULT_RECEIVER, resultReceiver);
        args.putInt(EXTRA_REQUEST_CODE, requestCode);
        f.setArguments(args);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_details, container);

        usernameEditText = v.findViewById(R.id.et_user_name);
        emailEditText = v.findViewById(R.id.et_email);

        usernameEditText.setText(userProfile.getUsername());
        emailEditText.setText(userProfile.getEmail());

        v.findViewById(R.id.button_cancel).setOnClickListener(this);
        v.findViewById(R.id.button_ok).setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setTitle(R.string.user_details);

        // Read from the arguments rather than from fields set by newInstance, so the values
        // survive recreation of the fragment.
        resultReceiver = getArguments().getParcelable(EXTRA_RESULT_RECEIVER);
        requestCode = getArguments().getInt(EXTRA_REQUEST_CODE);

        // Shows the soft keyboard together with the dialog.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_cancel:
                // Dismisses without sending a result, so a pending write-comment flow stops here.
                getDialog().dismiss();
                break;

            case R.id.button_ok:
                String username = usernameEditText.getText().toString();
                String email = emailEditText.getText().toString();

                // Both fields are required, but only the first empty one gets an error and the
                // dialog stays open; the email format is not checked.
                if (username.isEmpty()) {
                    usernameEditText.setError(getString(R.string.field_required));
                } else if (email.isEmpty()) {
                    emailEditText.setError(getString(R.string.field_required));
                } else {
                    Bundle bundle = new Bundle();
                    // The bundle is empty; the receiver acts only on the request code.
                    resultReceiver.send(requestCode, bundle);
                    UserProfile.getInstance().setEmail(email).setUsername(username).save();
                    getDialog().dismiss();
                }
                break;
        }
    }


}
