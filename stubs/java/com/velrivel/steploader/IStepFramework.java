/*
 * Stand-in for the kiosk step loader's IStepFramework: what the loader hands to each step it constructs.
 */
package com.velrivel.steploader;

import com.velrivel.util.CCTrcErrEx;

public interface IStepFramework {

	CCTrcErrEx getTrc();
}
