package com.calvolia.widget;

/**
 * What the toolkit shows on the whole display: a page.
 */
public abstract class Screen {
}
