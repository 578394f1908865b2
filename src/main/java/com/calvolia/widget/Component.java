package com.calvolia.widget;

/**
 * A toolkit element that the user can click.
 */
public class Component {
}
