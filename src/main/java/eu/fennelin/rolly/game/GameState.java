package eu.fennelin.rolly.game;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum GameState {

	/** 0 - The game is created */
	CREATED(0),
	/** 1 - The game has started */
	STARTED(1),
	/**
	 * 2 - The game has completed
	 */
	COMPLETED(2),
	/**
	 * 3 - The game has paused
	 */
	PAUSED(3),
	/**
	 * 4 - The game is changed
	 */
	CHANGED(4);

	/**
	 * Filled once when the class loads, from the distinct codes 0 to 4.
	 */
	private static final Map<Integer, GameState> codeToState = new HashMap<Integer, GameState>();
	static {
		for (GameState s : EnumSet.allOf(GameState.class))
			codeToState.put(s.getCode(), s);
	}

	/**
	 * Returns null for any code outside 0 to 4.
	 */
	public static GameState fromCode(int code) {
		return codeToState.get(code);
	}

	private int code;

	GameState(final int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
