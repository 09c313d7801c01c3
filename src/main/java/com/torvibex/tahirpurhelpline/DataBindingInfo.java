/*
 * An empty class with no fields or methods declared.
 */
package com.torvibex.tahirpurhelpline;

public class DataBindingInfo {
}
