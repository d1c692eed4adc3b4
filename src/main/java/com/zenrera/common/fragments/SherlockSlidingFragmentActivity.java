/*
 * Declares an empty class with no fields, methods or declared supertype.
 */
package com.zenrera.common.fragments;

public class SherlockSlidingFragmentActivity {
}
