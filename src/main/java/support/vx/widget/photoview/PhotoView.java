package support.vx.widget.photoview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView that reports taps and double taps to its OnDoubleTapListener.
 */
public class PhotoView extends ImageView {

	private final GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		super(context);
		// The base listener ignores scrolls and flings; only the double-tap listener set later
		// acts.
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
	}

	public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
		mGestureDetector.setOnDoubleTapListener(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		// Always consumes the event, so later events of the gesture keep arriving.
		// super.onTouchEvent is never called, so touch does not trigger click listeners on this
		// view.
		return true;
	}
}
