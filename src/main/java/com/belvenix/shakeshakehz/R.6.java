package com.belvenix.shakeshakehz;

public final class R {
    public static final class style {
        public static final int AnimTop=0x7f080004;
        public static final int AnimTop2=0x7f080005;
        public static final int Animation_OnScreenHint=0x7f080014;
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int B5_Font=0x7f08000a;
        public static final int FullBleedTheme=0x7f080003;
        public static final int G1_Font=0x7f080009;
        public static final int OnScreenHintTextAppearance=0x7f080012;
        public static final int OnScreenHintTextAppearance_Small=0x7f080013;
        public static final int ReviewControlGroup=0x7f080017;
        public static final int ReviewControlIcon=0x7f080016;
        public static final int ReviewControlText=0x7f080015;
        public static final int SwipeBackLayout=0x7f080002;
        public static final int homepage_notitlebar=0x7f080008;
        public static final int loading_dialog=0x7f080006;
        public static final int popdown_center=0x7f08000e;
        public static final int popdown_left=0x7f08000c;
        public static final int popdown_right=0x7f08000d;
        public static final int popup_center=0x7f080011;
        public static final int popup_left=0x7f08000f;
        public static final int popup_right=0x7f080010;
        public static final int quickaction_bar_item=0x7f08000b;
        public static final int swipe_notitlebar=0x7f080007;
    }
    public static final class styleable {
        /**  相机配置  */
        public static final int[] CameraPreference = {0x7f010029};
        public static final int CameraPreference_title = 0;
        public static final int[] CircleImageView = {0x7f010027, 0x7f010028};
        public static final int CircleImageView_border_color = 1;
        public static final int CircleImageView_border_width = 0;
        public static final int[] IconIndicator = {0x7f01002e, 0x7f01002f};
        public static final int IconIndicator_icons = 0;
        public static final int IconIndicator_modes = 1;
        public static final int[] IconListPreference = {0x7f01002e, 0x7f010030};
        public static final int IconListPreference_icons = 0;
        public static final int IconListPreference_largeIcons = 1;
        public static final int[] ListPreference = {0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d};
        public static final int ListPreference_defaultValue = 1;
        public static final int ListPreference_entries = 3;
        public static final int ListPreference_entryValues = 2;
        public static final int ListPreference_key = 0;
        /**  翻页头参数  */
        public static final int[] PagerSlidingTabStrip={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
            0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e
          };
        public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 6;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 4;
        public static final int PagerSlidingTabStrip_pstsMaxLineWidth = 14;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 10;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 12;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 11;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 7;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 13;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 5;
        public static final int PagerSlidingTabStrip_selectedTabTextColor = 3;
        public static final int PagerSlidingTabStrip_tabTextSize = 9;
        public static final int PagerSlidingTabStrip_underlineMarginTop = 8;
        /**  圆角  */
        public static final int[] RoundedImageView = {
        	    0x0101011d, 0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034, 
        	    0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038
        	};
        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_riv_border_color = 3;
        public static final int RoundedImageView_riv_border_width = 2;
        public static final int RoundedImageView_riv_corner_radius = 1;
        public static final int RoundedImageView_riv_mutate_background = 4;
        public static final int RoundedImageView_riv_oval = 5;
        public static final int RoundedImageView_riv_tile_mode = 6;
        public static final int RoundedImageView_riv_tile_mode_x = 7;
        public static final int RoundedImageView_riv_tile_mode_y = 8;
        /**  Sliding layer view attributes  */
        public static final int[] SlidingLayer = {
        	    0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026
        	};
        public static final int SlidingLayer_close_on_tapEnabled = 2;
        public static final int SlidingLayer_shadow_drawable = 0;
        public static final int SlidingLayer_shadow_width = 1;
        public static final int SlidingLayer_stickTo = 3;
        /**  Sliding Menu attributes  */
        public static final int[] SlidingMenu = {
            0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019,
            0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e,
            0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022 };
        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_selectorDrawable = 13;
        public static final int SlidingMenu_selectorEnabled = 12;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;
        /**  滑动返回  */
        public static final int[] SwipeBackLayout={0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013};
        public static final int SwipeBackLayout_edge_flag = 1;
        public static final int SwipeBackLayout_edge_size = 0;
        public static final int SwipeBackLayout_shadow_bottom = 4;
        public static final int SwipeBackLayout_shadow_left = 2;
        public static final int SwipeBackLayout_shadow_right = 3;
    }
    public static final class xml {
        public static final int camera_preferences=0x7f050000;
        public static final int video_preferences=0x7f050001;
    }
}
