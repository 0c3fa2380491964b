/*
 * Render thread that, while count is above zero, draws one board frame per decrement into the
 * SurfaceHolder. Each frame paints every cell's colour and power-of-two label, then the cell at
 * Main.b.x, Main.b.y inset by count*40/Main.size pixels so the newest tile grows to full size,
 * then the grid lines. Gameview.surfaceCreated, and Board.move when play continues, start eight
 * frames with setcount(8). When idle it sets Main.v.mflag to re-enable swipes and polls every 100
 * ms until setRunning(false).
 */
package com.welnezo.n2048;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.InflateException;
import android.view.SurfaceHolder;

public class At2048 extends Thread {
	private SurfaceHolder m_holder;
	/**
	 * Set from the UI thread and read on each pass of run(); volatile so that setRunning(false)
	 * ends the loop.
	 */
	private volatile boolean m_run = false;
	/**
	 * count holds the animation frames still to draw; 0 means idle.
	 */
	int count, row, col, cellWidth, cellHeight;
	Rect rect = new Rect();
	Paint paint = new Paint();
	Canvas canvas;

	public At2048(SurfaceHolder holder) {
		m_holder = holder;
		count = 0;

	}

	public void setRunning(boolean run) {
		m_run = run;
	}

	public void setcount(int count) {
		this.count = count;
	}

	@Override
	public void run() {
		while (m_run == true) {
			Canvas canvas = null;
			if (count != 0) {
				try {
					canvas = m_holder.lockCanvas();
					if (canvas != null) {
						synchronized (m_holder) {
							cellWidth = canvas.getWidth() / Main.size;
							cellHeight = canvas.getHeight() / Main.size;
							// Decremented before drawing, so setcount(8) yields frames with count
							// 7 down to 0, and the last frame has no inset.
							count--;

							for (row = 0; row < Main.size; row++) {
								for (col = 0; col < Main.size; col++) {

									rect.set(col * cellWidth, row * cellHeight, (col + 1) * cellWidth, (row + 1) * cellHeight);
									paint.setColor(Main.v.c[Main.b.box[row][col].value]);
									canvas.drawRect(rect, paint);
									paint.setColor(Color.BLACK);
									paint.setTextSize((int) (cellHeight * 0.3));
									paint.setAntiAlias(true);
									paint.setTypeface(Main.v.typeFace);
									paint.setTextAlign(Paint.Align.CENTER);
									if (Main.b.box[row][col].value != 0) {
										// Shows 2 to the power of the stored exponent, e.g. value
										// 3 shows 8; the 0.1*cellHeight offset lowers the baseline
										// toward the centre.
										canvas.drawText("" + (int) Math.pow(2, Main.b.box[row][col].value), col * cellWidth + cellWidth / 2, row * cellHeight + cellHeight / 2 + (int) (cellHeight * 0.1), paint);
									}

								}
							}
							// Newly added block: cleared cell, then drawn with an inset that shrinks as count falls
							paint.setColor(Main.v.c[0]);
							// Board keeps the tile's row in x and its column in y.
							rect.set(Main.b.y * cellWidth, Main.b.x * cellHeight, (Main.b.y + 1) * cellWidth, (Main.b.x + 1) * cellHeight);
							canvas.drawRect(rect, paint);
							paint.setColor(Main.v.c[Main.b.box[Main.b.x][Main.b.y].value]);
							// For size 4, count 4 insets the tile by 4*40/4 = 40 px on each side.
							rect.set(Main.b.y * cellWidth + count * 40 / Main.size, Main.b.x * cellHeight + count * 40 / Main.size, (Main.b.y + 1) * cellWidth - count * 40 / Main.size, (Main.b.x + 1) * cellHeight - count * 40 / Main.size);
							canvas.drawRect(rect, paint);
							paint.setColor(Color.BLACK);
							paint.setTextSize((int) (cellHeight * 0.3));
							paint.setAntiAlias(true);
							paint.setTypeface(Main.v.typeFace);
							paint.setTextAlign(Paint.Align.CENTER);
							canvas.drawText("" + (int) Math.pow(2, Main.b.box[Main.b.x][Main.b.y].value), Main.b.y * cellWidth + cellWidth / 2, Main.b.x * cellHeight + cellHeight / 2 + (int) (cellHeight * 0.1), paint);

							paint.setStrokeWidth(64 / Main.size);
							paint.setColor(0xffbbada0);

							for (row = 0; row < Main.size; row++) {
								canvas.drawLine(row * cellWidth, 0, row * cellWidth, canvas.getHeight(), paint);
								canvas.drawLine(0, row * cellHeight, canvas.getWidth(), row * cellHeight, paint);
							}
							canvas.drawLine(canvas.getWidth(), 0, canvas.getWidth(), canvas.getHeight(), paint);
							canvas.drawLine(0, canvas.getHeight(), canvas.getWidth(), canvas.getHeight(), paint);
						}
					} else {
						// No canvas means the surface is unavailable, so the thread ends.
						return;
					}
				} catch (InflateException e) {
					return;
				} finally {
					if (canvas != null) {
						m_holder.unlockCanvasAndPost(canvas);

					}
				}

			}

			try {
				if (count == 0) {
					// Input is re-enabled whenever no frames remain, checked about every 100 ms, under
					// the lock that a swipe holds until move() has set its frames.
					synchronized (this) {
						if (count == 0) {
							Main.v.mflag = true;
						}
					}
					Thread.sleep(100);
				}
			} catch (Exception e) {
			}

		}

	}

}
