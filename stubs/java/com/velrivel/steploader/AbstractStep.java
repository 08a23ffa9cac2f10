/*
 * Stand-in for the kiosk step loader's AbstractStep: the base class of every step.
 * The step loader itself can't be had here.
 */
package com.velrivel.steploader;

public abstract class AbstractStep<T> {

	protected final String stepName;

	public AbstractStep(String stepName) {
		this.stepName = stepName;
	}

	public abstract int process(String stepParameter);
}
