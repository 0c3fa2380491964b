/*
 * Holds the game grid of size×size cells storing tile exponents (0 empty, 1 for a 2) and bbox, a
 * one-step undo copy. move() backs up the grid, then slides and merges tiles toward one edge,
 * counting changes in mcount and adding to the score. If anything changed, addblock() places a
 * random tile, records its cell in x and y and returns whether play continues; move then starts
 * the At2048 animation or requests a redraw. restore() copies the backup back.
 */
package com.welnezo.n2048;

public class Board {

	int size;
	Box[][] box, bbox;
	int fill, x, y, i, j, mcount, step;
	boolean bmflag, dflag;

	Board(int size) {
		this.size = size;
		box = new Box[size][size];
		bbox = new Box[size][size];
		dflag = false;

		for (i = 0; i < size; i++) {
			for (j = 0; j < size; j++) {
				box[i][j] = new Box(i * size + j);
				box[i][j].value = 0;
				bbox[i][j] = new Box(i * size + j);
			}
		}

	}

	/**
	 * Backs up first so restore() can undo this move; a swipe that moves nothing keeps the last
	 * backup. Cells are scanned from the target edge outward, so leading tiles settle before the
	 * ones behind slide into them.
	 */
	void move(int direction) { // 0:left 1:right 2:up 3:down
		Box[][] pbox = bbox;
		int pscore = Main.v.bscore;
		// A fresh array from a throwaway Board, so backup() fills new cells while pbox keeps the
		// previous backup.
		bbox = new Board(size).bbox;
		backup();
		mcount = 0;

		switch (direction) {
		case 0:
			for (i = 0; i < size; i += 1) {
				for (j = 1; j < size; j += 1) {
					step = 1;

					if (box[i][j].value != 0) {
						// Each pass moves the tile one more cell; it now sits at j-step+1.
						while (true) {

							if (j - step >= 0) {
								if (box[i][j - step].value == 0) {
									box[i][j - step].value = box[i][j - step + 1].value;
									box[i][j - step + 1].value = 0;
									mcount++;
								} else if (box[i][j - step].value == box[i][j - step + 1].value && box[i][j - step].lock == false) {
									box[i][j - step].value++;
									box[i][j - step].lock = true;
									box[i][j - step + 1].value = 0;
									// Adds the merged tile's face value, e.g. two 4s add 8.
									Main.v.score += (int) Math.pow(2, box[i][j - step].value);
									// With the step++ below, j-step drops under 0, ending the walk
									// after one merge.
									step = size;
									mcount++;
								} else {
									break;
								}

							} else {
								break;
							}
							step++;
						}
					}
				}

			}
			break;
		case 1:

			for (i = 0; i < size; i += 1) {
				for (j = size - 2; j >= 0; j -= 1) {
					step = 1;

					if (box[i][j].value != 0) {
						while (true) {

							if (j + step <= size - 1) {
								if (box[i][j + step].value == 0) {
									box[i][j + step].value = box[i][j + step - 1].value;
									box[i][j + step - 1].value = 0;
									mcount++;
								} else if (box[i][j + step].value == box[i][j + step - 1].value && box[i][j + step].lock == false) {
									box[i][j + step].value++;
									box[i][j + step].lock = true;
									box[i][j + step - 1].value = 0;
									Main.v.score += (int) Math.pow(2, box[i][j + step].value);
									step = size;
									mcount++;
								} else {
									break;
								}

							} else {
								break;
							}
							step++;
						}
					}
				}

			}
			break;
		case 2:

			for (j = 0; j < size; j += 1) {
				for (i = 1; i < size; i += 1) {
					step = 1;

					if (box[i][j].value != 0) {
						while (true) {
							if (i - step >= 0) {
								if (box[i - step][j].value == 0) {
									box[i - step][j].value = box[i - step + 1][j].value;
									box[i - step + 1][j].value = 0;
									mcount++;
								} else if (box[i - step][j].value == box[i - step + 1][j].value && box[i - step][j].lock == false) {
									box[i - step][j].value++;
									box[i - step][j].lock = true;
									box[i - step + 1][j].value = 0;
									Main.v.score += (int) Math.pow(2, box[i - step][j].value);
									step = size;
									mcount++;

								} else {
									break;
								}

							} else {
								break;
							}
							step++;
						}
					}
				}

			}

			break;

		case 3:

			for (j = 0; j < size; j += 1) {
				for (i = size - 2; i >= 0; i -= 1) {
					step = 1;

					if (box[i][j].value != 0) {
						while (true) {
							if (i + step <= size - 1) {
								if (box[i + step][j].value == 0) {
									box[i + step][j].value = box[i + step - 1][j].value;
									box[i + step - 1][j].value = 0;
									mcount++;

								} else if (box[i + step][j].value == box[i + step - 1][j].value && box[i + step][j].lock == false) {
									box[i + step][j].value++;
									box[i + step][j].lock = true;
									box[i + step - 1][j].value = 0;
									Main.v.score += (int) Math.pow(2, box[i + step][j].value);
									step = size;
									mcount++;

								} else {
									break;
								}

							} else {
								break;
							}
							step++;
						}
					}
				}

			}
			break;

		}

		// Nothing moved: put back the previous backup and score, so undo still reaches the state
		// before the last effective move.
		if (mcount != 0) {
			Main.v.eflag = addblock();
			if (Main.v.eflag) {
				// Game continues: animate the new tile for eight frames.
				Main.v.gv.m_Thread.setcount(8);
			} else {
				Main.v.gv.postInvalidate();
			}
		} else {
			bbox = pbox;
			Main.v.bscore = pscore;
		}

		unlock();
	}

	private void unlock() {
		for (i = 0; i < size; i++) {
			for (j = 0; j < size; j++) {
				box[i][j].lock = false;
			}
		}

	}

	boolean addblock() {

		Main.v.move++;
		Main.v.fill = 0;

		for (i = 0; i < size; i++) {
			for (j = 0; j < size; j++) {
				if (box[i][j].value == 0) {
					Main.v.fill++;
				}
				// An exponent above 10 is a tile of 2048 or more; the first time, the time since
				// Main.v.time goes into t2048.
				if (box[i][j].value > 10 && Main.v.flag2048 == false) {
					Main.v.t2048 = System.currentTimeMillis() - Main.v.time;
					Main.v.flag2048 = true;

				}
			}
		}

		if (Main.v.fill != 0) {

			// Random rank among the empty cells. Below, fill drops once per empty cell while
			// non-empty cells cancel out (++ then --), so fill hits 0 at that rank: fill 2 skips
			// two empties and uses the third.
			fill = (int) (Math.random() * Main.v.fill);

			for (i = 0; i < size; i++) {
				for (j = 0; j < size; j++) {
					if (box[i][j].value == 0) {
						if (fill == 0) {
							if (Main.v.fourf) {

								// One chance in ten of exponent 2, a 4; otherwise a 2.
								if ((int) (Math.random() * 10) == 0) {
									box[i][j].value = 2;
								} else {
									box[i][j].value = 1;
								}

							} else
								box[i][j].value = 1;

							x = i;
							y = j;
							i = size;
							j = size;
						}
					} else {
						fill++;
					}
					fill--;
				}

			}
			// Main.v.fill was counted before placement, so 1 means the last gap was just filled
			// and endcheck decides.
			if (Main.v.fill == 1) {
				if (endcheck()) {
					return false;
				} else {
					return true;
				}

			} else {
				return true;
			}
		} else {
			return false;
		}

	}

	private boolean endcheck() {

		mcount = 0;

		// Tests vertical pairs box[i][j], box[i-1][j] and, with the indices swapped, horizontal
		// pairs box[j][i], box[j][i-1], covering every adjacent pair.
		for (i = 1; i < size; i++) {
			for (j = 0; j < size; j++) {
				if (box[i][j].value == box[i - 1][j].value) {
					mcount++;
				}
				if (box[j][i].value == box[j][i - 1].value) {
					mcount++;
				}
			}
		}
		if (mcount != 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Copies values only, not locks, and saves the score into bscore.
	 */
	private void backup() {
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				bbox[i][j].value = box[i][j].value;
			}
		}
		Main.v.bscore = Main.v.score;
	}

	void restore() {

		for (i = 0; i < size; i++) {
			for (j = 0; j < size; j++) {
				box[i][j].value = bbox[i][j].value;
			}
		}
		Main.v.score = Main.v.bscore;
		// Sets eflag and mflag so play and swipes resume.
		Main.v.eflag = true;
		Main.v.mflag = true;
		Main.v.gv.invalidate();
	}
}
