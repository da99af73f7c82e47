/*
 * Declares an empty abstract class that adds no fields or methods.
 */
package com.pelberio.Connect;

public abstract class SocketConnect {
}
