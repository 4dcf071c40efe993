/*
 * An empty interface that declares no constants and no methods.
 */
package com.welrerio.life.module.net;

public interface NetConstant {
}
