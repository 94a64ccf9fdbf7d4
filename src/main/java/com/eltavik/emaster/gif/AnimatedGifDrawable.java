package com.eltavik.emaster.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 会动的 GIF 表情. 构造时读完并解码整个流(调用者随后就关闭它), 解码不了抛 IOException.
 * 每次画出来后约 100ms 回调 UpdateListener.update(), 让显示它的 TextView 重画下一帧;
 * 不再被画时就不再回调.
 */
public class AnimatedGifDrawable extends Drawable {

	public interface UpdateListener {
		void update();
	}

	private static final long FRAME_DELAY = 100;
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final Movie movie;
	private final UpdateListener listener;
	private final long start = SystemClock.uptimeMillis();
	private boolean updatePending;
	private final Runnable update = new Runnable() {
		@Override
		public void run() {
			updatePending = false;
			if (listener != null) {
				listener.update();
			}
		}
	};

	public AnimatedGifDrawable(InputStream source, UpdateListener listener) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = source.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		byte[] data = bos.toByteArray();
		Movie m = Movie.decodeByteArray(data, 0, data.length);
		if (m == null || m.width() <= 0 || m.height() <= 0) {
			throw new IOException("not a gif");
		}
		movie = m;
		this.listener = listener;
		setBounds(0, 0, movie.width(), movie.height());
	}

	@Override
	public int getIntrinsicWidth() {
		return movie.width();
	}

	@Override
	public int getIntrinsicHeight() {
		return movie.height();
	}

	@Override
	public void draw(Canvas canvas) {
		int duration = movie.duration();
		int time = duration > 0 ? (int) ((SystemClock.uptimeMillis() - start) % duration) : 0;
		movie.setTime(time);
		canvas.save();
		float sx = getBounds().width() / (float) movie.width();
		float sy = getBounds().height() / (float) movie.height();
		canvas.translate(getBounds().left, getBounds().top);
		canvas.scale(sx, sy);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (duration > 0 && !updatePending) {
			updatePending = true;
			MAIN.postDelayed(update, FRAME_DELAY);
		}
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
