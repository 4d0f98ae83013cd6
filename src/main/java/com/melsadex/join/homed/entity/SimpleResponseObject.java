/*
 * Carries only the integer ret code of an answer that returns nothing else.
 */
package com.melsadex.join.homed.entity;

public class SimpleResponseObject {
    public int ret;
}
