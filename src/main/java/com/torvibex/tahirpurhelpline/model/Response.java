/*
 * Holds one private string field, success, and declares no constructor or accessors of its own.
 */
package com.torvibex.tahirpurhelpline.model;

public class Response {
    private String success;

}
