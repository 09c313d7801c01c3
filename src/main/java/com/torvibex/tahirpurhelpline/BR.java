/*
 * Holds data-binding field ids; the only one, _all, is zero.
 */
package com.torvibex.tahirpurhelpline;

public class BR {
  public static final int _all = 0;
}
