/*
 * Builds a Timer by reflectively calling the no-argument constructor of the given class, and
 * returns null if loading or instantiation throws.
 */
package com.pelberio.Factory;

import com.pelberio.Timer.Timer;

public class TimerFactory extends AbstractTimerFactory {
	@SuppressWarnings("unchecked")
	@Override
	public <T extends Timer> T createTimer(Class<T> clz) {
		Timer timer = null;
		try {
			timer = (Timer) Class.forName(clz.getName()).newInstance();
		} catch (Exception e) {		
		}
		return (T) timer;
	}
}
