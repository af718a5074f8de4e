/*
 * Pairs a current and a correct color value with a mutable State flag.
 */
package com.cyvitec.colorhero;

public class Item {

	public int currentColor;

	public int correctColor;

	public State state;
	
	public Item(int current, int correct, State state) {
		currentColor = current;
		correctColor = correct;
		this.state = state;
	}

	public enum State {
		free, engaged, fixed, empty
	};
}
