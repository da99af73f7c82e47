/*
 * Declares a generic factory contract that returns a Device of the requested class.
 */
package com.pelberio.Factory;

import com.pelberio.Device.Device;

public abstract class AbstractDeviceFactory {
	 public abstract <T extends Device> T createDevice(Class<T> clz); 

}
