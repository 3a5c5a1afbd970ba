/*
 * Declares MyDownAdapter with no fields or methods.
 */
package com.qm.park.adapter;

public class MyDownAdapter {
}
