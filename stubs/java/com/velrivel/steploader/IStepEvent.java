/*
 * Stand-in for the kiosk step loader's IStepEvent: how the framework hands its events to a step.
 */
package com.velrivel.steploader;

public interface IStepEvent<T> {

	int onFrmEvent(String sender, int eventID, byte[] eventData);
}
