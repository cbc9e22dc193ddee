package com.belvenix.shakeshakehz;

public final class R {
	public static final class anim {
		public static final int address_item_hide=0x7f040000;
		public static final int am_shake_hand=0x7f040001;
		public static final int center_rotate=0x7f040002;
		public static final int cycle_7=0x7f040003;
		public static final int gd_grow_from_bottom=0x7f040004;
		public static final int gd_grow_from_bottomleft_to_topright=0x7f040005;
		public static final int gd_grow_from_bottomright_to_topleft=0x7f040006;
		public static final int gd_grow_from_top=0x7f040007;
		public static final int gd_grow_from_topleft_to_bottomright=0x7f040008;
		public static final int gd_grow_from_topright_to_bottomleft=0x7f040009;
		public static final int gd_rack=0x7f04000a;
		public static final int gd_shrink_from_bottom=0x7f04000b;
		public static final int gd_shrink_from_bottomleft_to_topright=0x7f04000c;
		public static final int gd_shrink_from_bottomright_to_topleft=0x7f04000d;
		public static final int gd_shrink_from_top=0x7f04000e;
		public static final int gd_shrink_from_topleft_to_bottomright=0x7f04000f;
		public static final int gd_shrink_from_topright_to_bottomleft=0x7f040010;
		public static final int liveshake_fade_in=0x7f040011;
		public static final int liveshake_fade_out=0x7f040012;
		public static final int load_animation=0x7f040013;
		public static final int loading=0x7f040014;
		public static final int on_screen_hint_enter=0x7f040015;
		public static final int on_screen_hint_exit=0x7f040016;
		public static final int pull_arrow_down=0x7f040017;
		public static final int pull_arrow_up=0x7f040018;
		public static final int push_left_in=0x7f040019;
		/**
		 * 定义推出效果--向左
		 **/
		public static final int push_left_out=0x7f04001a;
		public static final int push_right_in=0x7f04001b;
		/** 定义推出效果--向右 **/
		public static final int push_right_out=0x7f04001c;
		public static final int push_top_in=0x7f04001d;
		public static final int push_top_in2=0x7f04001e;
		public static final int push_top_out=0x7f04001f;
		public static final int push_top_out2=0x7f040020;
		public static final int shake=0x7f040021;
		public static final int shake_frameanim=0x7f040022;
		public static final int shake_tree_horizontal=0x7f040023;
		public static final int shake_tree_vertical=0x7f040024;
		public static final int top_slide_in=0x7f040025;
		public static final int update_loading_progressbar_anim=0x7f040026;
		public static final int wheelflash=0x7f040027;
	}
}
