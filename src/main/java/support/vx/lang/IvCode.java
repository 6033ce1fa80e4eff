/*
 * Makes image captchas. The Builder picks four characters from a set without look-alike characters
 * and draws each tilted in its own cell of a 160x64 bitmap. It adds three noise lines, then wraps
 * the bitmap and its text in an immutable IvCode. The caller keeps the text to check input and
 * shows the bitmap.
 */
package support.vx.lang;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图片验证码: 随机4个字符画在图片上
 */
public class IvCode {

	private final Bitmap mBitmap;
	private final String mText;

	private IvCode(Bitmap bitmap, String text) {
		mBitmap = bitmap;
		mText = text;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	/**
	 * Compare the user's input with equalsIgnoreCase.
	 */
	public String getText() {
		return mText;
	}

	public int getWidth() {
		return mBitmap.getWidth();
	}

	public int getHeight() {
		return mBitmap.getHeight();
	}

	/**
	 * Draws off the UI thread.
	 */
	public static class Builder {

		/**
		 * No 0/O, 1/I/l: they look alike.
		 */
		private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz";
		private static final int LENGTH = 4;
		private static final int WIDTH = 160;
		private static final int HEIGHT = 64;

		private int mBackgroundColor = Color.WHITE;
		private int mTextColor = Color.BLACK;

		public void setBackgroundColor(int color) {
			mBackgroundColor = color;
		}

		public void setTextColor(int color) {
			mTextColor = color;
		}

		/**
		 * Each call makes a new bitmap and new text. A builder can be reused, and color setters
		 * affect only later builds.
		 */
		public IvCode build() {
			Random random = new Random();
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < LENGTH; i++) {
				text.append(CHARS.charAt(random.nextInt(CHARS.length())));
			}

			Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(mBackgroundColor);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(mTextColor);
			// Text size is 0.6 × 64 = 38.4 px.
			paint.setTextSize(HEIGHT * 0.6f);
			paint.setFakeBoldText(true);
			// Each character in its own cell, lifted and tilted a little at random.
			float cell = WIDTH / (float) LENGTH;
			for (int i = 0; i < LENGTH; i++) {
				canvas.save();
				// For the third character (i = 2), x is 40 × 2 + 8 = 88.
				float x = cell * i + cell * 0.2f;
				// Baseline is 44.8 px plus 0 to 9 px, since nextInt(64 / 6 = 10) is below 10.
				float y = HEIGHT * 0.7f + random.nextInt(HEIGHT / 6);
				// Rotation is −15 to +15 degrees, about the cell's center at the baseline. The
				// save/restore pair keeps one character's rotation from tilting the next.
				canvas.rotate(random.nextInt(31) - 15, x + cell / 2, y);
				canvas.drawText(String.valueOf(text.charAt(i)), x, y, paint);
				canvas.restore();
			}
			// Noise lines across the text.
			paint.setStrokeWidth(2);
			for (int i = 0; i < 3; i++) {
				canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
			}
			return new IvCode(bitmap, text.toString());
		}
	}
}
