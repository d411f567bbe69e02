package com.obmevia.photo.animation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevia.photo.R;

/**
 * Demo screen. Each button press flips the number in tv in two 90-degree halves, and the list
 * items spin in as a layout animation.
 */
public class TestListActivity extends Activity {

	private TextView tv;
	private ListView listView;
	private Button nextButton;
	private int count = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_list);
		tv = (TextView) findViewById(R.id.tv);
		tv.setText(String.valueOf(count));

		nextButton = (Button) findViewById(R.id.next_btn);
		// This runs in onCreate before layout, so tv's width and height are still 0. The first
		// flip therefore pivots around the top-left corner.
		startRotation(0, 90);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startRotation(0, 90);
			}
		});

		listView = (ListView) findViewById(R.id.listview);
		listView.setLayoutAnimation(createLayoutAnimation());
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, new String[] { "1", "2",
						"3", "4", "5" }));
	}

	protected LayoutAnimationController createLayoutAnimation() {
		AnimationSet set = new AnimationSet(true);
		// Also called from onCreate before layout, so both centers are 0 here.
		float centerX = tv.getWidth() / 2.0f;
		float centerY = tv.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		final Rotate3dAnimation rotation = new Rotate3dAnimation(0.0f, 360f,
				centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		set.addAnimation(rotation);

		LayoutAnimationController mLayoutAnimation = new LayoutAnimationController(
				set, 0.5f);
		mLayoutAnimation.setOrder(LayoutAnimationController.ORDER_RANDOM);
		return mLayoutAnimation;
	}

	/**
	 * Setup a new 3D rotation on the text view.
	 * 
	 * @param start
	 *            the start angle at which the rotation must begin
	 * @param end
	 *            the end angle of the rotation
	 */
	private void startRotation(float start, float end) {
		// Find the center of the text view
		float centerX = tv.getWidth() / 2.0f;
		float centerY = tv.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
				centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// The listener chains the second half. Without it the view stays edge-on at 90 degrees,
		// because fill-after holds the last frame.
		rotation.setAnimationListener(new FlipListener());

		tv.startAnimation(rotation);
	}

	/**
	 * This class listens for the end of the first half of the animation. It
	 * then posts the task that rotates the text view back.
	 */
	private final class FlipListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Posted so the return rotation starts after this end callback returns rather than
			// from inside it.
			tv.post(new FlipBackTask());
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * This class starts the second half of the animation and advances the
	 * counter shown in the text view.
	 */
	private final class FlipBackTask implements Runnable {

		@Override
		public void run() {
			float centerX = tv.getWidth() / 2.0f;
			float centerY = tv.getHeight() / 2.0f;

			tv.requestFocus();

			// Create a new animation in the reverse direction
			final Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0,
					centerX, centerY, 310.0f, false);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			tv.startAnimation(rotation);

			// Post-increment shows the current value and then advances. The first flip back shows
			// 1 and leaves count at 2.
			tv.setText(String.valueOf(count++));
		}
	}
}
