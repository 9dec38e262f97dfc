package com.dorsanix.union.bean;

/**
 * Asks to show the main fragment.
 */
public class ShowMainFragment {
}
