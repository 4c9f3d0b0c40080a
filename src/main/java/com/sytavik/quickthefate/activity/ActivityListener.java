/*
 * Declares an empty package-private interface with no methods.
 */
package com.sytavik.quickthefate.activity;

interface ActivityListener {
}
