/*
 * Runs one game of 2048 on a board of exponents. onCreate sets the static v and b, adds the first
 * tile, records the start time and wires the undo button to b.restore followed by showscore.
 * Score, move count, flags and times live here and are read and written through Main.v from other
 * code. showscore rebuilds the status line from them, adding the time to 2048 and the game-over
 * text when their flags say so.
 */
package com.welnezo.n2048;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The activity: holds the shared game state that Board, Gameview and At2048 read through v.
 */
public class Main extends Activity {

	static int size = 4;
	static Main v;
	static Board b;

	// One colour per exponent, 0 = empty cell, through 17 (the highest tile of a 4x4 board).
	int[] c = { 0xffcdc1b4, 0xffeee4da, 0xffede0c8, 0xfff2b179, 0xfff59563, 0xfff67c5f, 0xfff89a7e, 0xffedcf72, 0xffedcc61, 0xffedc850, 0xffedc53f, 0xffedc22e, 0xffb8e0a0, 0xff9fd8c8, 0xffa8c8f0, 0xffc8b0f0, 0xfff0b0d8, 0xffe0e0e0 };
	Typeface typeFace = Typeface.DEFAULT_BOLD;
	/**
	 * The tests below show that eflag false marks game over and that a swipe is only taken while
	 * mflag is true.
	 */
	boolean mflag = true, eflag = true, flag2048 = false, fourf = true;
	int score, bscore, move, fill;
	long time, t2048;
	Gameview gv;
	TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the board is built and filled, so any read of Main.v during that already sees
		// this activity.
		v = this;
		b = new Board(size);
		b.addblock();
		time = System.currentTimeMillis();
		setContentView(R.layout.main);
		gv = findViewById(R.id.gv);
		tv = findViewById(R.id.tv);
		findViewById(R.id.undo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				b.restore();
				showscore();
			}
		});
		showscore();
	}

	void showscore() {
		String s = getString(R.string.score, score, move);
		if (flag2048) {
			// t2048 is in milliseconds and is cut to whole seconds, so 65432 shows as 65.
			s += getString(R.string.t2048, t2048 / 1000);
		}
		if (!eflag) {
			s += getString(R.string.over);
		}
		tv.setText(s);
	}
}
