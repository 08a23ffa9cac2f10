/*
 * Stand-in for the kiosk's ASAIPrinterFW: the step only constructs it.
 */
package com.velrivel.ASAIPrinterFW;

public class ASAIPrinterFW {
}
