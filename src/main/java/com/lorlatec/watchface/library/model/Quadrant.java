/*
 * Eight position constants in a fixed order, with no fields or methods.
 */
package com.lorlatec.watchface.library.model;

public enum Quadrant {
    LT, RT, RB, LB, LEFT, TOP, RIGHT, BOTTOM
}
