/*
 * Declares a generic factory contract that returns a Timer of the requested class.
 */
package com.pelberio.Factory;

import com.pelberio.Timer.Timer;

public abstract class AbstractTimerFactory {
	 public abstract <T extends Timer> T createTimer(Class<T> clz); 

}
