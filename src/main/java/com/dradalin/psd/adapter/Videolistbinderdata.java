/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.dradalin.psd.adapter;

public class Videolistbinderdata {
}
