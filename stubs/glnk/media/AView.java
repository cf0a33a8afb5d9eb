package glnk.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the P2P SDK's video renderer (no decoder here): a plain view that paints the
 * last frame it was given as a placeholder, the frame's colour (its first three bytes, RGB)
 * with the frame's text (the bytes after them) on it; black until the first frame.
 */
public class AView extends View {
	private byte[] frame;
	private int frames;
	private final Paint paint = new Paint();

	public AView(Context context) {
		super(context);
	}

	public AView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows a frame; may be called from any thread. */
	public void drawFrame(byte[] data) {
		frame = data;
		frames++;
		if (Looper.myLooper() == Looper.getMainLooper())
			invalidate();
		else
			postInvalidate();
	}

	/** How many frames this view has been given. */
	public int getFrameCount() {
		return frames;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		byte[] f = frame;
		if (f == null || f.length < 3) {
			canvas.drawColor(Color.BLACK);
			return;
		}
		canvas.drawColor(Color.rgb(f[0] & 0xff, f[1] & 0xff, f[2] & 0xff));
		paint.setColor(Color.WHITE);
		paint.setTextSize(Math.max(12, getHeight() / 12));
		canvas.drawText(new String(f, 3, f.length - 3), 8, getHeight() / 2, paint);
	}
}
