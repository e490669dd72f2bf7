/*
 * Base Rule that stores only the covered flag and leaves apply and isPossible to subclasses.
 */
package com.lanvinex.zebra.puzzle.rule;

public abstract class AbstractRule implements Rule {
	private static final long serialVersionUID = -8277927231261841202L;
	
	private boolean covered;
	
	
	@Override
	public boolean isCovered() {
		return covered;
	}

	@Override
	public void setCovered(boolean covered) {
		this.covered = covered;
	}
}
