package com.pribelor.magics.audio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.anim.DelayedAnimation;
import com.dratatec.basic.views.anim.ViewAnimator;

/**
 * Needs maskBar, progressBar1 and progressText in the activity layout.
 */
public class ProgressMask {
	View maskView;
	ViewGroup progressView;
	private TextView progressText;
	/** False from hide until the next show; a fade-out that ends while shown hides nothing. */
	boolean shown;

	public ProgressMask(BaseActivity activity) {
		maskView = activity.findViewById(R.id.maskBar);
		// The clickable mask takes touches meant for the views beneath it.
		maskView.setClickable(true);

		progressView = (ViewGroup) activity.findViewById(R.id.progressBar1);
		progressText = (TextView) progressView.findViewById(R.id.progressText);
	}

	public void show() {
		showWithMessage(null);
	}

	/**
	 * A null message keeps the previous text. Fades run only for hidden or hiding views, so
	 * repeated calls do not restart them.
	 */
	public void showWithMessage(String message) {
		boolean wasShown = shown;
		shown = true;
		if (message != null)
			progressText.setText(message);

		if (!wasShown || maskView.getVisibility() != View.VISIBLE) {
			maskView.setVisibility(View.VISIBLE);
			ViewAnimator.fade(maskView, 0, 1, new DelayedAnimation(120));
		}

		if (!wasShown || progressView.getVisibility() != View.VISIBLE) {
			progressView.setVisibility(View.VISIBLE);
			ViewAnimator.fade(progressView, 0, 1, new DelayedAnimation(120));
		}
	}

	/**
	 * The views stay visible while fading out; GONE is set when each animation ends, unless
	 * show was called meanwhile.
	 */
	public void hide() {
		shown = false;
		if (maskView.getVisibility() == View.VISIBLE)
			ViewAnimator.fade(maskView, 1, 0, new HideMaskAnimation(this,120));

		if (progressView.getVisibility() == View.VISIBLE)
			ViewAnimator.fade(progressView, 1, 0, new HideProgressAnimation(this,120));
	}

	public void dismiss() {
		hide();
	}

	public void showLoading() {
		show();
	}

	public void showLoading(String message) {
		showWithMessage(message);
	}

	public void hideLoading() {
		hide();
	}

	public void showProgress(String message) {
		showWithMessage(message);
	}

	public void hideProgress() {
		hide();
	}
}
