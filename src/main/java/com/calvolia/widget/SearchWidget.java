package com.calvolia.widget;

/**
 * The search widget of the Search module.
 */
public class SearchWidget extends Component {
}
