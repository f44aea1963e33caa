// Stands in for the R class the SDK's own build generates: the library's resources live in the app's
// res/ (instabug_* files), so every id here is the app R id of the same name.
package com.instabug.library;

public final class R {
	public static final class anim {
		public static final int anim_invocation_dialog_enter = com.sollario.readersdk.R.anim.anim_invocation_dialog_enter;
		public static final int anim_invocation_dialog_exit = com.sollario.readersdk.R.anim.anim_invocation_dialog_exit;
	}
	public static final class dimen {
		public static final int instabug_fab_actions_spacing = com.sollario.readersdk.R.dimen.instabug_fab_actions_spacing;
		public static final int instabug_fab_size_mini = com.sollario.readersdk.R.dimen.instabug_fab_size_mini;
		public static final int instabug_fab_size_normal = com.sollario.readersdk.R.dimen.instabug_fab_size_normal;
	}
	public static final class drawable {
		public static final int instabug_bg_white_oval = com.sollario.readersdk.R.drawable.instabug_bg_white_oval;
		public static final int instabug_ic_back = com.sollario.readersdk.R.drawable.instabug_ic_back;
		public static final int instabug_ic_capture_screenshot = com.sollario.readersdk.R.drawable.instabug_ic_capture_screenshot;
		public static final int instabug_ic_floating_btn = com.sollario.readersdk.R.drawable.instabug_ic_floating_btn;
		public static final int instabug_ic_logo = com.sollario.readersdk.R.drawable.instabug_ic_logo;
		public static final int instabug_ic_send = com.sollario.readersdk.R.drawable.instabug_ic_send;
	}
	public static final class id {
		public static final int image_instabug_logo = com.sollario.readersdk.R.id.image_instabug_logo;
		public static final int instabug_actions_list = com.sollario.readersdk.R.id.instabug_actions_list;
		public static final int instabug_btn_floating_bar = com.sollario.readersdk.R.id.instabug_btn_floating_bar;
		public static final int instabug_container = com.sollario.readersdk.R.id.instabug_container;
		public static final int instabug_disclaimer_details = com.sollario.readersdk.R.id.instabug_disclaimer_details;
		public static final int instabug_disclaimer_list = com.sollario.readersdk.R.id.instabug_disclaimer_list;
		public static final int instabug_floating_button = com.sollario.readersdk.R.id.instabug_floating_button;
		public static final int instabug_fragment_container = com.sollario.readersdk.R.id.instabug_fragment_container;
		public static final int instabug_fragment_title = com.sollario.readersdk.R.id.instabug_fragment_title;
		public static final int instabug_icon = com.sollario.readersdk.R.id.instabug_icon;
		public static final int instabug_inbox_messages_count = com.sollario.readersdk.R.id.instabug_inbox_messages_count;
		public static final int instabug_invocation_dialog_container = com.sollario.readersdk.R.id.instabug_invocation_dialog_container;
		public static final int instabug_label = com.sollario.readersdk.R.id.instabug_label;
		public static final int instabug_option_report_bug = com.sollario.readersdk.R.id.instabug_option_report_bug;
		public static final int instabug_option_report_bug_text = com.sollario.readersdk.R.id.instabug_option_report_bug_text;
		public static final int instabug_option_send_feedback = com.sollario.readersdk.R.id.instabug_option_send_feedback;
		public static final int instabug_option_send_feedback_text = com.sollario.readersdk.R.id.instabug_option_send_feedback_text;
		public static final int instabug_option_talk_to_us = com.sollario.readersdk.R.id.instabug_option_talk_to_us;
		public static final int instabug_option_talk_to_us_text = com.sollario.readersdk.R.id.instabug_option_talk_to_us_text;
		public static final int instabug_pbi_container = com.sollario.readersdk.R.id.instabug_pbi_container;
		public static final int instabug_pbi_footer = com.sollario.readersdk.R.id.instabug_pbi_footer;
		public static final int instabug_toolbar_action = com.sollario.readersdk.R.id.instabug_toolbar_action;
		public static final int instabug_toolbar_back = com.sollario.readersdk.R.id.instabug_toolbar_back;
		public static final int instabug_toolbar_content = com.sollario.readersdk.R.id.instabug_toolbar_content;
		public static final int instabug_toolbar_title = com.sollario.readersdk.R.id.instabug_toolbar_title;
		public static final int linearLayout = com.sollario.readersdk.R.id.linearLayout;
		public static final int tvKey = com.sollario.readersdk.R.id.tvKey;
		public static final int tvValue = com.sollario.readersdk.R.id.tvValue;
	}
	public static final class layout {
		public static final int instabug_activity = com.sollario.readersdk.R.layout.instabug_activity;
		public static final int instabug_floating_bar = com.sollario.readersdk.R.layout.instabug_floating_bar;
		public static final int instabug_item_actions_list = com.sollario.readersdk.R.layout.instabug_item_actions_list;
		public static final int instabug_lyt_actions_list = com.sollario.readersdk.R.layout.instabug_lyt_actions_list;
		public static final int instabug_lyt_disclaimer = com.sollario.readersdk.R.layout.instabug_lyt_disclaimer;
		public static final int instabug_lyt_disclaimer_details = com.sollario.readersdk.R.layout.instabug_lyt_disclaimer_details;
		public static final int instabug_lyt_extra_field = com.sollario.readersdk.R.layout.instabug_lyt_extra_field;
		public static final int instabug_lyt_extra_fields = com.sollario.readersdk.R.layout.instabug_lyt_extra_fields;
		public static final int instabug_lyt_invocation = com.sollario.readersdk.R.layout.instabug_lyt_invocation;
		public static final int instabug_lyt_item_disclaimer = com.sollario.readersdk.R.layout.instabug_lyt_item_disclaimer;
		public static final int instabug_lyt_toolbar_fragment = com.sollario.readersdk.R.layout.instabug_lyt_toolbar_fragment;
	}
	public static final class string {
		public static final int instabug_err_invalid_comment = com.sollario.readersdk.R.string.instabug_err_invalid_comment;
		public static final int instabug_err_invalid_email = com.sollario.readersdk.R.string.instabug_err_invalid_email;
		public static final int instabug_err_invalid_extra_field = com.sollario.readersdk.R.string.instabug_err_invalid_extra_field;
		public static final int instabug_str_bug_header = com.sollario.readersdk.R.string.instabug_str_bug_header;
		public static final int instabug_str_feedback_header = com.sollario.readersdk.R.string.instabug_str_feedback_header;
		public static final int instabug_str_invocation_dialog_title = com.sollario.readersdk.R.string.instabug_str_invocation_dialog_title;
		public static final int instabug_str_powered_by = com.sollario.readersdk.R.string.instabug_str_powered_by;
		public static final int instabug_str_report_submitted = com.sollario.readersdk.R.string.instabug_str_report_submitted;
		public static final int instabug_str_talk_to_us = com.sollario.readersdk.R.string.instabug_str_talk_to_us;
		public static final int instabug_str_video_recording_hint = com.sollario.readersdk.R.string.instabug_str_video_recording_hint;
	}
}
