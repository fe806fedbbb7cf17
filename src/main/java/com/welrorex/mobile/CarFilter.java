/*
 * Declares an empty public class with no fields or methods.
 */
package com.welrorex.mobile;

public class CarFilter {

}
