/*
 * Copies resource ids from the generated R class into constants, so screens reach their layouts,
 * views and drawables through one class.
 */
package com.calvolia.mscapp;

import com.calvolia.R;

/**
 * The Android resources the runtime's screens use.
 */
public class ResIds {
	/**
	 * The capture screen: its layout, then the views inside it.
	 */
	public static final int captureLayout = R.layout.capture;
	public static final int previewSurface = R.id.preview_surface;
	public static final int viewfinderView = R.id.viewfinder_view;
	public static final int scanInfoImage = R.id.scan_info;
	public static final int bottomBar = R.id.bottom_bar;
	public static final int scanButton = R.id.scan_button;
	public static final int cancelButton = R.id.cancel_button;
	public static final int inputButton = R.id.input_button;
	/**
	 * Button backgrounds; cancel and input also have pressed variants, while scan has only one.
	 */
	public static final int scanButtonBg = R.drawable.scan_button;
	public static final int cancelButtonBg = R.drawable.cancel_button;
	public static final int cancelButtonPressedBg = R.drawable.cancel_button_pressed;
	public static final int inputButtonBg = R.drawable.input_button;
	public static final int inputButtonPressedBg = R.drawable.input_button_pressed;
	public static final int mapPin = R.drawable.map_pin;
	/**
	 * The date picker layout and the picker view inside it.
	 */
	public static final int datePickerLayout = R.layout.date_picker;
	public static final int datePicker = R.id.date_picker;
	/**
	 * The map popup layout, then its text views and its navigate view.
	 */
	public static final int mapPopupLayout = R.layout.map_popup;
	public static final int popupTitle = R.id.popup_title;
	public static final int popupSnippet = R.id.popup_snippet;
	public static final int popupDetail = R.id.popup_detail;
	public static final int popupNavigate = R.id.popup_navigate;
}
