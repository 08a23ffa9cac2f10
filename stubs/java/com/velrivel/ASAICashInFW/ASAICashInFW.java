/*
 * Stand-in for the kiosk's bill and voucher acceptor: it says on standard output when it is put out of service.
 */
package com.velrivel.ASAICashInFW;

public class ASAICashInFW {

	public void OOS() {
		System.out.println("ASAICashInFW: out of service");
	}
}
