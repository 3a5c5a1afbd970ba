package com.google.vr.widgets.common;

public final class R {
	
	public static final class dimen {
		public static final int button_padding = 0x7f0a012d;
	}
	
	public static final class drawable {
		public static final int quantum_ic_arrow_back_white_24 = 0x7f020367;
		public static final int quantum_ic_cardboard_white_24 = 0x7f02036a;
		public static final int quantum_ic_fullscreen_white_24 = 0x7f02036b;
		public static final int quantum_ic_info_white_24 = 0x7f02036c;
	}
	
	public static final class id {
		public static final int control_layout = 0x7f0f0407;
		public static final int fullscreen_back_button = 0x7f0f0405;
		public static final int fullscreen_button = 0x7f0f0409;
		public static final int info_button = 0x7f0f0406;
		public static final int vr_mode_button = 0x7f0f0408;
		public static final int vrwidget_inner_view = 0x7f0f0115;
	}
	
	public static final class layout {
		public static final int ui_view_embed = 0x7f04009a;
	}
	
	public static final class style {
		public static final int ControlButton = 0x7f0b00b9;
	}
}
