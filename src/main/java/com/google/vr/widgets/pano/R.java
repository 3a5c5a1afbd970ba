package com.google.vr.widgets.pano;

public final class R {
	
	public static final class style {
        public static final int UiButton = 0x7f0b0105;
        public static final int GvrDialogTheme = 0x7f0b007a;
        public static final int ControlButton = 0x7f0b00b9;
    }
	
	public static final class string {
        public static final int no_browser_text = 0x7f08001e;
        public static final int dialog_title_warning = 0x7f080019;
        public static final int cancel_button = 0x7f080015;
        public static final int setup_button = 0x7f080025;
        public static final int dialog_vr_core_not_enabled = 0x7f08001a;
        public static final int dialog_message_setup = 0x7f080017;
        public static final int gvr_vr_mode_component = 0x7f0802da;
        public static final int dialog_title = 0x7f080018;
        public static final int switch_viewer_prompt = 0x7f080027;
        public static final int dialog_message_no_cardboard = 0x7f080016;
        public static final int back_button_content_description = 0x7f080014;
        public static final int settings_button_content_description = 0x7f080024;
        public static final int place_your_phone_into_cardboard = 0x7f08001f;
        public static final int go_to_vr_listeners_settings_button = 0x7f08001d;
        public static final int place_your_viewer_into_viewer_format = 0x7f080020;
        public static final int switch_viewer_action = 0x7f080026;
        public static final int dialog_vr_core_not_installed = 0x7f08001b;
        public static final int go_to_playstore_button = 0x7f08001c;
    }

    public static final class layout {
        public static final int ui_layer_with_portrait_support = 0x7f04008f;
        public static final int ui_view_embed = 0x7f04009a;
        public static final int transition_view = 0x7f04008a;
        public static final int back_button = 0x7f04002e;
        public static final int ui_layer = 0x7f04008e;
    }

    public static final class drawable {
        public static final int quantum_ic_cardboard_white_24 = 0x7f02036a;
        public static final int quantum_ic_info_white_24 = 0x7f02036c;
        public static final int ic_settings_48dp = 0x7f02021b;
        public static final int quantum_ic_fullscreen_white_24 = 0x7f02036b;
        public static final int quantum_ic_arrow_upward_white_24 = 0x7f020369;
        public static final int transition = 0x7f0203f9;
        public static final int quantum_ic_arrow_back_white_24 = 0x7f020367;
        public static final int rippleable = 0x7f020377;
        public static final int quantum_ic_settings_white_24 = 0x7f02036d;
        public static final int quantum_ic_arrow_downward_white_24 = 0x7f020368;
    }

    public static final class id {
        public static final int transition_bottom_frame = 0x7f0f03cf;
        public static final int divider = 0x7f0f03d1;
        public static final int transition_top_frame = 0x7f0f03cc;
        public static final int fullscreen_back_button = 0x7f0f0405;
        public static final int ui_settings_icon = 0x7f0f03e7;
        public static final int vr_mode_button = 0x7f0f0408;
        public static final int ui_alignment_marker = 0x7f0f03e6;
        public static final int transition_frame = 0x7f0f03ca;
        public static final int transition_question_text = 0x7f0f03d0;
        public static final int back_button = 0x7f0f03cb;
        public static final int transition_switch_action = 0x7f0f03d2;
        public static final int control_layout = 0x7f0f0407;
        public static final int fullscreen_button = 0x7f0f0409;
        public static final int ui_back_button = 0x7f0f03e5;
        public static final int transition_icon = 0x7f0f03cd;
        public static final int info_button = 0x7f0f0406;
        public static final int vrwidget_inner_view = 0x7f0f0115;
        public static final int transition_text = 0x7f0f03ce;
    }

    public static final class dimen {
        public static final int transition_bottom_bar_height = 0x7f0a00f5;
        public static final int button_padding = 0x7f0a012d;
        public static final int alignment_marker_thickness = 0x7f0a012b;
        public static final int alignment_marker_margin = 0x7f0a012a;
    }

    public static final class color {
        public static final int white_transparent = 0x7f0e0095;
        public static final int alignment_marker_color = 0x7f0e001c;
    }
}
