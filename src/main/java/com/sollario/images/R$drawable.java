/*
 * Holds fixed integer drawable resource identifiers; ImageHandler reads placeholder from among
 * them.
 */
package com.sollario.images;

public abstract class R$drawable
{
	public static final int notification_template_icon_bg = 2131231282;
	public static final int notification_bg_low = 2131231276;
	public static final int ic_action_search = 2131231030;
	/**
	 * init decodes this into mPlaceHolderBitmap, and loadImage uses it as the default
	 * placeholderId.
	 */
	public static final int placeholder = 2131231301;

	public static final int notification_bg_low_normal = 2131231277;
	public static final int notification_bg_normal = 2131231279;
	public static final int notification_icon_background = 2131231281;
	public static final int notification_bg = 2131231275;

	public static final int notification_bg_normal_pressed = 2131231280;
	public static final int notification_template_icon_low_bg = 2131231283;
	public static final int notification_tile_bg = 2131231284;
	public static final int notify_panel_notification_icon_bg = 2131231285;
	public static final int notification_action_background = 2131231274;
	public static final int notification_bg_low_pressed = 2131231278;

}
