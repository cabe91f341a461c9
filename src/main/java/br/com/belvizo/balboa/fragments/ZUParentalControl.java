/*
 * Each question adds two random numbers, keeps the sum in answer, and compares it with the trimmed
 * text on OK. On success the fragment pops first, then calls the listener that
 * ZUActivity.showParentalControl set. Close pops without calling it.
 */
package br.com.belvizo.balboa.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.R;

import java.util.Random;

/**
 * Asks a sum that an adult answers before a purchase. A right answer closes it and calls the
 * listener; a wrong one says so and asks another.
 */
public class ZUParentalControl extends Fragment {

    /**
     * A class with an empty default rather than an interface, so callers override only the
     * callback.
     */
    public static class ParentalControlListenerSuccess {
        public void onParentalControlSuccess() {
        }
    }

    public ParentalControlListenerSuccess listener;
    private final Random random = new Random();
    private int answer;
    private TextView question;
    private EditText answerField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parental_control, container, false);
        question = view.findViewById(R.id.pcQuestion);
        answerField = view.findViewById(R.id.pcAnswer);
        final TextView message = view.findViewById(R.id.pcMessage);
        newQuestion();

        view.findViewById(R.id.pcOk).setOnClickListener(v -> {
            // The check compares text after trimming: for 23 + 41 it expects "64", and " 64 "
            // passes.
            if (answerField.getText().toString().trim().equals(String.valueOf(answer))) {
                // The pop comes before the callback, so the fragment is already leaving when the
                // listener starts a purchase.
                getParentFragmentManager().popBackStack();
                if (listener != null) {
                    listener.onParentalControlSuccess();
                }
            } else {
                message.setText(R.string.parental_wrong);
                // Each miss brings a new sum, so a retry faces a different question.
                newQuestion();
            }
        });
        view.findViewById(R.id.pcClose).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        return view;
    }

    private void newQuestion() {
        // nextInt(40) gives 0 to 39, so each term is 10 to 49 and the answer 20 to 98.
        int first = 10 + random.nextInt(40);
        int second = 10 + random.nextInt(40);
        answer = first + second;
        question.setText(getString(R.string.parental_question, first, second));
        // Clears the last typed answer for the new question.
        answerField.setText("");
    }
}
