package com.pribelor.magics.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pribelor.magics.R;

/**
 * The emoji editor's text panel: what is typed goes to the callback as (1, text) for the selected
 * label; the done button sends (4) to go on to the font panel.
 */
public class TextInputFragment extends BaseFragment {
	private EditText editText;
	private String text;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_text_input, container, false);
		editText = (EditText) root.findViewById(R.id.text_input_et);
		if (text != null) {
			editText.setText(text);
		}
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				sendEvent(1, s.toString());
			}
		});
		root.findViewById(R.id.text_input_done_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEvent(4);
			}
		});
		return root;
	}

	/** The text of the label being edited. */
	public void setText(String text) {
		this.text = text;
		if (editText != null) {
			editText.setText(text);
			editText.setSelection(editText.getText().length());
		}
	}
}
