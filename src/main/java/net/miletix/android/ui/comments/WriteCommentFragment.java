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

/**
 * Dialog that lets the user edit a comment and hands the text back through a ResultReceiver rather
 * than a direct reference, so the caller need not be this fragment's owner.
 */
public class WriteCommentFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = WriteCommentFragment.class.getSimpleName();

    private static final String
            EXTRA_LAST_COMMENT = "EXTRA_LAST_COMMENT",
            EXTRA_REQUEST_CODE = "EXTRA_REQUEST_CODE",
            EXTRA_RESULT_RECEIVER = "EXTRA_RESULT_RECEIVER";

    /**
     * The edit text in which the user writes the comment. Gets returned to
     * the caller fragment if it hits the submit button.
     */
    private EditText commentEditText;

    /**
     * The request code passed back to the caller fragment together with the
     * written comment when the user hits "submit".
     */
    private int requestCode;

    /**
     * The class responsible for transmitting the data from this dialog to the caller fragment.
     * It's used as a bridge between the two classes.
     */
    private ResultReceiver resultReceiver;

    /**
     * Gets called in order to create a new instance of the comment writing dialog.
     */
    public static DialogFragment newInstance(int requestCode, ResultReceiver resultReceiver,
                                             String lastWrittenComment) {
        WriteCommentFragment fragment = new WriteCommentFragment();
        Bundle args = new Bundle();

        // Everything goes into the arguments bundle, which the framework keeps across recreation,
        // so a rebuilt dialog still knows where to reply and what text to show.
        args.putParcelable(EXTRA_RESULT_RECEIVER, resultReceiver);
        args.putInt(EXTRA_REQUEST_CODE, requestCode);
        args.putString(EXTRA_LAST_COMMENT, lastWrittenComment);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated into the container because the dialog supplies its own window; the title is set
        // on that dialog below.
        View view = inflater.inflate(R.layout.fragment_write_comment, container);

        commentEditText = view.findViewById(R.id.et_comment);
        // May be null when no earlier comment exists; the edit text then simply starts empty.
        String lastComment = getArguments().getString(EXTRA_LAST_COMMENT);
        commentEditText.setText(lastComment);

        view.findViewById(R.id.button_cancel).setOnClickListener(this);
        view.findViewById(R.id.button_ok).setOnClickListener(this);

        getDialog().setTitle(R.string.write_comment);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The receiver and request code are read here, after onCreateView, so onClick must not run
        // before this; the buttons only become clickable once the dialog is shown.
        super.onActivityCreated(savedInstanceState);

        // Fetch the result receiver for replying back to the caller fragment
        resultReceiver = getArguments().getParcelable(EXTRA_RESULT_RECEIVER);

        // Get the request code for replying back to the caller fragment
        requestCode = getArguments().getInt(EXTRA_REQUEST_CODE);

        // Show soft keyboard automatically
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_cancel:
                getDialog().dismiss();
                break;

            case R.id.button_ok:
                String comment = commentEditText.getText().toString();

                // An empty comment is never sent: "OK" on blank text behaves like cancel and just
                // dismisses. Whitespace-only text is not empty and is sent.
                if(!comment.isEmpty()) {
                    Bundle result = new Bundle();
                    // The caller reads the comment from the "data" key of the result bundle, so
                    // both sides must use this same key.
                    result.putString("data", comment);
                    resultReceiver.send(requestCode, result);
                }

                getDialog().dismiss();
                break;
        }
    }
}
