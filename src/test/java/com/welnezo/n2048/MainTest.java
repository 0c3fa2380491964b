/*
 * Robolectric tests that rebuild Main before each test and write exponents straight into
 * Main.b.box. They drive the Gameview with down and up touch pairs, then read the board, the score
 * fields and the status text. Most tests put an idle At2048 in place of the render thread and
 * reset mflag by hand. The drawing test instead hands the view a proxied SurfaceHolder whose
 * canvas draws into a bitmap, and counts the frames it posts.
 */
package com.welnezo.n2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {

	Main m;
	/** Frames that the render thread posted to the test's surface. */
	final AtomicInteger frames = new AtomicInteger();

	@Before
	public void start() {
		// setup runs onCreate, which replaces the static Main.v and Main.b, so no board carries
		// over from an earlier test.
		m = Robolectric.buildActivity(Main.class).setup().get();
	}

	/** Rows of exponents onto the board. */
	static void set(int[][] rows) {
		// Values are exponents: two 1s merge into a 2 and score 4, and two 10s give 11, which is
		// 2048.
		for (int i = 0; i < Main.size; i++) {
			for (int j = 0; j < Main.size; j++) {
				Main.b.box[i][j].value = rows[i][j];
			}
		}
	}

	static int[][] rows() {
		int[][] r = new int[Main.size][Main.size];
		for (int i = 0; i < Main.size; i++) {
			for (int j = 0; j < Main.size; j++) {
				r[i][j] = Main.b.box[i][j].value;
			}
		}
		return r;
	}

	static int tiles() {
		return (int) Arrays.stream(rows()).flatMapToInt(Arrays::stream).filter(e -> e != 0).count();
	}

	/** A swipe on the Gameview from (300, 300) by (dx, dy); returns what the up event answered. */
	boolean swipe(int dx, int dy) {
		// Both events share one down time, and the up comes 100 ms later at the offset point, so
		// the view sees a single swipe.
		long t = SystemClock.uptimeMillis();
		m.gv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
		return m.gv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
	}

	/** No render thread runs: Board.move still hands the new tile to it. */
	void noThread() {
		m.gv.m_Thread = new At2048(null);
	}

	String shown() {
		return m.tv.getText().toString();
	}

	@Test
	public void startsDrawsAndPlaysSwipes() throws Exception {
		assertSame(m, Main.v);
		assertEquals(1, tiles());
		assertTrue(Main.b.box[Main.b.x][Main.b.y].value > 0);
		assertEquals("Score 0   Moves 1", shown());

		// The device's part: a surface whose canvas draws into a bitmap.
		Bitmap bm = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		// Every call returns null except lockCanvas, which wraps the same bitmap each time, so
		// each frame paints over the last.
		SurfaceHolder h = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SurfaceHolder.class }, (p, method, a) -> {
			if (method.getName().equals("unlockCanvasAndPost")) {
				frames.incrementAndGet();
			}
			return method.getName().equals("lockCanvas") ? new Canvas(bm) : null;
		});
		m.gv.surfaceCreated(h);
		waitForFrames(8);
		// Cells are 100 px in the 400 px bitmap, and column y maps to the x pixel, so this samples
		// inside the newest tile at b.x, b.y.
		assertEquals(m.c[Main.b.box[Main.b.x][Main.b.y].value], bm.getPixel(Main.b.y * 100 + 25, Main.b.x * 100 + 25));

		set(new int[][] { { 1, 1, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 1 } });
		assertTrue(swipe(-300, 0));
		assertEquals(2, Main.b.box[0][0].value);
		assertEquals(1, Main.b.box[3][0].value);
		assertEquals(4, m.score);
		assertEquals(3, tiles());
		// Frame counts add up across stages, eight per wait.
		waitForFrames(16);
		assertEquals(m.c[Main.b.box[Main.b.x][Main.b.y].value], bm.getPixel(Main.b.y * 100 + 25, Main.b.x * 100 + 25));

		// The next swipe is taken: the 4 falls onto the 2 and a tile is added.
		set(new int[][] { { 2, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 1, 0, 0, 0 } });
		assertTrue(swipe(0, 300));
		assertEquals(2, Main.b.box[2][0].value);
		assertEquals(3, m.move);
		waitForFrames(24);
		m.gv.surfaceDestroyed(h);
		assertFalse(m.gv.m_Thread.isAlive());
	}

	/** As a player would: until the frames are posted and swipes are taken again. */
	void waitForFrames(int n) throws InterruptedException {
		// Polls every 50 ms for about five seconds, then asserts the exact count, so extra frames
		// fail too.
		for (int k = 0; k < 100 && !(frames.get() == n && m.mflag); k++) {
			Thread.sleep(50);
		}
		assertEquals(n, frames.get());
		assertTrue(m.mflag);
	}

	@Test
	public void undoBringsBackBoardAndScore() {
		noThread();
		set(new int[][] { { 1, 1, 2, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } });
		int[][] before = rows();
		// The 1, 1, 2 row becomes 2, 2 for 4 points. Undo restores the cells and the score, but
		// the move count still reads 2.
		swipe(-300, 0);
		assertEquals(4, m.score);
		m.findViewById(R.id.undo).performClick();
		assertEquals(0, m.score);
		assertTrue(Arrays.deepEquals(before, rows()));
		assertEquals("Score 0   Moves 2", shown());
	}

	@Test
	public void showsScoreTimeTo2048AndGameOver() {
		noThread();
		set(new int[][] { { 10, 10, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } });
		swipe(300, 0);
		assertEquals(11, Main.b.box[0][3].value);
		assertTrue(m.flag2048);
		assertEquals("Score 2048   Moves 2   2048 in " + m.t2048 / 1000 + " s", shown());

		// One empty cell: the left swipe fills it and no two neighbours match.
		m.fourf = false;
		m.mflag = true;
		set(new int[][] { { 0, 3, 4, 5 }, { 6, 7, 8, 9 }, { 3, 4, 5, 6 }, { 6, 7, 8, 9 } });
		swipe(-300, 0);
		assertFalse(m.eflag);
		assertTrue(shown().endsWith("Game over"));
		m.findViewById(R.id.undo).performClick();
		assertTrue(m.eflag);
		assertFalse(shown().contains("Game over"));
	}

	@Test
	public void eachDirectionSlidesAndMergesOncePerMove() {
		noThread();
		// A line 1 1 2 seen from the edge it moves to becomes 2 2: the merged tile takes no second merge.
		int[][] swipes = { { -300, 0 }, { 300, 0 }, { 0, -300 }, { 0, 300 } };
		for (int d = 0; d < 4; d++) {
			int[][] r = new int[Main.size][Main.size];
			for (int k = 0; k < 3; k++) {
				int at = d % 2 == 0 ? k : Main.size - 1 - k;
				int e = k < 2 ? 1 : 2;
				if (d < 2) {
					r[1][at] = e;
				} else {
					r[at][1] = e;
				}
			}
			set(r);
			// Reset for each direction so that one merge gives exactly 4 points.
			m.score = 0;
			m.mflag = true;
			assertTrue(swipe(swipes[d][0], swipes[d][1]));
			for (int k = 0; k < 2; k++) {
				int at = d % 2 == 0 ? k : Main.size - 1 - k;
				assertEquals("direction " + d, 2, d < 2 ? Main.b.box[1][at].value : Main.b.box[at][1].value);
			}
			assertEquals(4, m.score);
			assertEquals(3, tiles());
		}
	}

	@Test
	public void stillBoardTakesNoTileAndShortSwipeIsIgnored() {
		noThread();
		set(new int[][] { { 1, 0, 0, 0 }, { 2, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } });
		swipe(-300, 0);
		assertEquals(2, tiles());
		assertEquals(1, m.move);

		m.mflag = true;
		// A 150 by 150 swipe is answered false and leaves the board and mflag as they were.
		assertFalse(swipe(150, 150));
		assertTrue(m.mflag);
		assertEquals(2, tiles());
	}

	@Test
	public void fullBoardWithAMatchGoesOn() {
		noThread();
		m.fourf = false;
		// Only the top row moves; the last cell fills, and 9 over 9 still matches.
		set(new int[][] { { 0, 3, 4, 5 }, { 6, 7, 8, 9 }, { 3, 4, 5, 9 }, { 6, 7, 8, 9 } });
		swipe(-300, 0);
		assertEquals(1, m.fill);
		assertTrue(m.eflag);
	}
}
