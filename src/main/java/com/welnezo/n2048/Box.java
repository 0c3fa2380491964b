/*
 * One grid cell: tile exponent, fixed position index, and one-merge-per-move lock.
 */
package com.welnezo.n2048;

public class Box {

	public boolean lock;
	public int value, index;

	Box(int index) {
		this.index = index;
		value = 0;
		lock = false;
	}
}
