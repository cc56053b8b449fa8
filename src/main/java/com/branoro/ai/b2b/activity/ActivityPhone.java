/*
 * Abstract, empty subclass of ActivityBase; extenders inherit all its lifecycle and back-key
 * behavior.
 */
package com.branoro.ai.b2b.activity;

public abstract class ActivityPhone extends ActivityBase {

}
