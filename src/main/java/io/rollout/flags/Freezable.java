/*
 * Declares freezing and releasing an object's value at a given Freeze setting.
 */
package io.rollout.flags;

public interface Freezable {
	void freeze(Freeze freeze);
	void unfreeze(Freeze freeze);
}
