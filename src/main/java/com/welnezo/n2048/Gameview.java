/*
 * SurfaceView that shows the board and turns swipes into moves. surfaceCreated starts an At2048
 * thread with eight frames, and surfaceDestroyed stops and joins it. onDraw repaints the whole
 * grid, without the tile animation, under the holder monitor that At2048 also uses. onTouchEvent
 * records the touch-down point; on release while Main.v.mflag is set, it picks a direction from a
 * displacement over 150 px and calls Main.b.move.
 */
package com.welnezo.n2048;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class Gameview extends SurfaceView implements SurfaceHolder.Callback {

	SurfaceHolder mHolder;
	/**
	 * tx, ty hold the touch-down point; i, j double as swipe deltas.
	 */
	int cellWidth, cellHeight, i, j, tx, ty, action;

	At2048 m_Thread;
	Rect rect = new Rect();
	Paint paint = new Paint();

	public Gameview(Context context) {
		super(context);
		// Without this a SurfaceView skips onDraw, so redraw requests from move() and restore()
		// would do nothing.
		setWillNotDraw(false);
		mHolder = getHolder();
		getHolder().addCallback(this);

	}

	public Gameview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mHolder = getHolder();
		getHolder().addCallback(this);

	}

	@Override
	public void onDraw(Canvas canvas) {
		try {
			// Draws on the holder's canvas, not the one passed in, which is reassigned.
			canvas = mHolder.lockCanvas();
			if (canvas != null) {
				synchronized (mHolder) {
					cellWidth = canvas.getWidth() / Main.size;
					cellHeight = canvas.getHeight() / Main.size;

					for (i = 0; i < Main.size; i++) {
						for (j = 0; j < Main.size; j++) {
							rect.set(j * cellWidth, i * cellHeight, (j + 1) * cellWidth, (i + 1) * cellHeight);
							paint.setColor(Main.v.c[Main.b.box[i][j].value]);

							canvas.drawRect(rect, paint);
							paint.setColor(Color.BLACK);
							paint.setTextSize((int) (cellHeight * 0.3));
							paint.setAntiAlias(true);
							paint.setTypeface(Main.v.typeFace);
							paint.setTextAlign(Paint.Align.CENTER);
							if (Main.b.box[i][j].value != 0) {
								canvas.drawText("" + (int) Math.pow(2, Main.b.box[i][j].value), j * cellWidth + cellWidth / 2, i * cellHeight + cellHeight / 2 + (int) (cellHeight * 0.1), paint);
							}

						}
					}
					paint.setStrokeWidth(64 / Main.size);
					paint.setColor(0xffbbada0);

					for (i = 0; i < Main.size; i++) {
						canvas.drawLine(i * cellWidth, 0, i * cellWidth, canvas.getHeight(), paint);
						canvas.drawLine(0, i * cellHeight, canvas.getWidth(), i * cellHeight, paint);
					}
					canvas.drawLine(canvas.getWidth(), 0, canvas.getWidth(), canvas.getHeight(), paint);
					canvas.drawLine(0, canvas.getHeight(), canvas.getWidth(), canvas.getHeight(), paint);

				}
			}
		} catch (InflateException e) {
		} finally {
			if (canvas != null) {
				mHolder.unlockCanvasAndPost(canvas);

			}
		}

	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {

		action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			tx = (int) event.getX();
			ty = (int) event.getY();

		}
		if (action == MotionEvent.ACTION_UP && Main.v.mflag == true) {
			// Start minus end: positive i means the finger moved left and positive j means up,
			// matching codes 0 left, 1 right, 2 up, 3 down.
			i = tx - (int) event.getX();
			j = ty - (int) event.getY();

			// E.g. 200 px left and 300 px down gives i 200, j -300; |j| wins and is negative, so
			// the code is 3, down.
			if (Math.abs(i) > 150) {
				if (Math.abs(j) > Math.abs(i)) {
					if (j > 0) {
						action = 2;
					} else {
						action = 3;
					}
				} else {
					if (i > 0) {
						action = 0;
					} else {
						action = 1;
					}
				}
			} else {
				if (Math.abs(j) > 150) {
					if (j > 0) {
						action = 2;
					} else {
						action = 3;
					}
				} else {
					// Both deltas are within 150 px: not a swipe, so no move.
					return false;
				}
			}

			// Blocks further swipes until At2048 runs out of frames and sets mflag again. The lock
			// keeps At2048 from setting it before move() has handed it the new frames.
			synchronized (m_Thread) {
				Main.v.mflag = false;
				Main.b.move(action);
			}
			Main.v.showscore();

		}

		// Consuming the event, ACTION_DOWN included, is what delivers the later ACTION_UP to this
		// view.
		return true;

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		m_Thread = new At2048(holder);
		m_Thread.setRunning(true);
		m_Thread.setcount(8);
		m_Thread.start();

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		// Stops the loop, then joins, retrying on interrupt, so the thread finishes drawing before
		// the surface goes away.
		m_Thread.setRunning(false);
		while (retry) {
			try {
				m_Thread.join();
				retry = false;
			} catch (InterruptedException e) {
				e.getStackTrace();
			}
		}
	}

}
