package com.velvovel.lssypt;

public final class R {
	public static final class xml {
        public static final int preferences=0x7f050000;
    }
	public static final class styleable {
		public static final int[] AsyncImageView = { 2130771995,
			2130771996 };
        public static final int AsyncImageView_shape = 0;
        public static final int AsyncImageView_defDrawable = 1;
        
        public static final int CircleTextView_text = 0;
        public static final int[] CircleTextView = { 2130771987 };
        
		public static final int[] SwitchGroup = { 2130771988,
			2130771989, 2130771990, 2130771991 };
        public static final int SwitchGroup_orientation = 0;
        public static final int SwitchGroup_pinned_view = 1;
        public static final int SwitchGroup_pinned_item = 2;
        public static final int SwitchGroup_pinned_item_array = 3;
        
        public static final int[] ViewPagerIndicator = new int[] { 2130772003, 2130772004,
    		2130772005, 2130772006, 2130772007, 2130772008 };
    	public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
    	public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
    	public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
    	public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
    	public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
    	public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
         
        public static final int[] CirclePageIndicator = new int[] { android.R.attr.orientation, android.R.attr.background, 2130772009, 2130772011,
    		2130772013, 2130772014, 2130772015, 2130772016, 2130772017 };
    	public static final int CirclePageIndicator_android_orientation = 0;
    	public static final int CirclePageIndicator_android_background = 1;
    	public static final int CirclePageIndicator_centered_ = 2;
    	public static final int CirclePageIndicator_strokeWidth_ = 3;
    	public static final int CirclePageIndicator_fillColor = 4;
    	public static final int CirclePageIndicator_pageColor = 5;
    	public static final int CirclePageIndicator_radius_ = 6;
    	public static final int CirclePageIndicator_snap = 7;
    	public static final int CirclePageIndicator_strokeColor = 8;
    	
    	public static final int[] TitlePageIndicator = new int[] { android.R.attr.textSize, android.R.attr.textColor, android.R.attr.background,
    	    		2130772010, 2130772020, 2130772021, 2130772022,
    	    		2130772023, 2130772024, 2130772025,
    	    		2130772026, 2130772027, 2130772028, 2130772029, 2130772030 };
    	public static final int TitlePageIndicator_android_textSize = 0;
        public static final int TitlePageIndicator_android_textColor = 1;
        public static final int TitlePageIndicator_android_background = 2;
        public static final int TitlePageIndicator_selectedColor_ = 3;
        public static final int TitlePageIndicator_clipPadding = 4;
        public static final int TitlePageIndicator_footerColor = 5;
        public static final int TitlePageIndicator_footerLineHeight = 6;
        public static final int TitlePageIndicator_footerIndicatorStyle = 7;
        public static final int TitlePageIndicator_footerIndicatorHeight = 8;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;
        public static final int TitlePageIndicator_footerPadding = 10;
        public static final int TitlePageIndicator_linePosition = 11;
        public static final int TitlePageIndicator_selectedBold = 12;
        public static final int TitlePageIndicator_titlePadding = 13;
        public static final int TitlePageIndicator_topPadding = 14;
        
        public static final int[] LinePageIndicator = new int[] { android.R.attr.background, 2130772009, 2130772010, 
    		2130772011, 2130772012, 2130772018, 2130772019 };
    	public static final int LinePageIndicator_android_background = 0;
    	public static final int LinePageIndicator_centered_ = 1;
    	public static final int LinePageIndicator_selectedColor_ = 2;
    	public static final int LinePageIndicator_strokeWidth_ = 3;
    	public static final int LinePageIndicator_unselectedColor_ = 4;
    	public static final int LinePageIndicator_lineWidth = 5;
    	public static final int LinePageIndicator_gapWidth = 6;
    	
    	public static final int[] UnderlinePageIndicator = new int[] { android.R.attr.background, 2130772010, 2130772031,
    	    		2130772032, 2130772033 };
    	public static final int UnderlinePageIndicator_android_background = 0;
    	public static final int UnderlinePageIndicator_selectedColor_ = 1;
    	public static final int UnderlinePageIndicator_fades = 2;
    	public static final int UnderlinePageIndicator_fadeDelay = 3;
    	public static final int UnderlinePageIndicator_fadeLength = 4;

        public static final int[] PullLayout = { 2130771992, 
        	2130771993, 2130771994,
        };
        public static final int PullLayout_pull_limit = 0;
        public static final int PullLayout_support_over = 1;
        public static final int PullLayout_hold_adjust_type = 2;
         
        public static final int[] CoverFrameLayout = { 2130772000, 
        	2130772001, 2130772002,
        };
        public static final int CoverFrameLayout_coverView = 0;
        public static final int CoverFrameLayout_triggerView = 1;
        public static final int CoverFrameLayout_triggerLimit = 2;
        public static final int[] PullToRefresh = {
    		2130771968,
    		2130771969,
    		2130771970,
    		2130771971,
    		2130771972,
    		2130771973,
    		2130771974,
    		2130771975,
    		2130771976,
    		2130771977,
    		2130771978,
    		2130771979,
    		2130771980,
    		2130771981,
    		2130771982,
    		2130771983,
    		2130771984,
    		2130771985,
    		2130771986
    	};
    	public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
    	public static final int PullToRefresh_ptrHeaderBackground = 1;
    	public static final int PullToRefresh_ptrHeaderTextColor = 2;
    	public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
    	public static final int PullToRefresh_ptrMode = 4;
    	public static final int PullToRefresh_ptrShowIndicator = 5;
    	public static final int PullToRefresh_ptrDrawable = 6;
    	public static final int PullToRefresh_ptrDrawableStart = 7;
    	public static final int PullToRefresh_ptrDrawableEnd = 8;
    	public static final int PullToRefresh_ptrOverScroll = 9;
    	public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
    	public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
    	public static final int PullToRefresh_ptrAnimationStyle = 12;
    	public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
    	public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
    	public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
    	public static final int PullToRefresh_ptrAdapterViewBackground = 16;
    	public static final int PullToRefresh_ptrDrawableTop = 17;
    	public static final int PullToRefresh_ptrDrawableBottom = 18;
        
        public static final int SlipButton_slipButtonBG = 0;
        public static final int SlipButton_slipButtonOff = 1;
        public static final int SlipButton_slipButtonOn = 2;
    	public static final int[] SlipButton = { 2130771997, 
        	2130771998, 2130771999,
        };
        
    }
}
