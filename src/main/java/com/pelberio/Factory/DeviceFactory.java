/*
 * Builds a Device by reflectively calling the no-argument constructor of the given class, and
 * returns null if loading or instantiation throws.
 */
package com.pelberio.Factory;

import com.pelberio.Device.Device;

public class DeviceFactory extends AbstractDeviceFactory {

	@SuppressWarnings("unchecked")
	@Override
	public <T extends Device> T createDevice(Class<T> clz) {
		Device device = null;
		try {
			device = (Device) Class.forName(clz.getName()).newInstance();
		} catch (Exception e) {		
		}
		return (T) device;
	}
}
