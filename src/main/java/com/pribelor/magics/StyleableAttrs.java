/*
 * Holds groups of int values, one array per widget kind, each followed by int constants that give
 * positions inside that array. Each constant is an index into the array declared just before it,
 * so it must stay below that array's length. The values run on without gaps from one array to the
 * next. Within a group the constants are not declared in index order, so check each value rather
 * than counting lines. There are no methods; the class only holds static data.
 */
package com.pribelor.magics;

public final class StyleableAttrs {

	/**
	 * Eleven entries, so the AbsListView_ indexes run from 0x0 to 0xa, and each of the eleven
	 * slots has exactly one constant naming it. Inserting a value here would shift every later
	 * index in this group by one.
	 */
	public static final int[] AbsListView = {
		2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975,
		2130771976, 2130771977, 2130771978, 2130771979, 2130771980
	};

		/** AbsListView's cache color hint */
		public static final int AbsListView_cacheColorHint = 0x6;

		/**
		 * 0x9 picks the tenth entry, 2130771979.
		 */
		public static final int AbsListView_choiceMode = 0x9;

		/** 总是显示快速滚动栏 */
		public static final int AbsListView_fastScrollAlwaysVisible = 0xa;

		/** 是否显示快速滚动栏 */
		public static final int AbsListView_fastScrollEnabled = 0x7;

		/**
		 * Index 0 is the first entry, 2130771970, though it is declared after several higher
		 * indexes.
		 */
		public static final int AbsListView_listSelector = 0x0;

		public static final int AbsListView_scrollingCache = 0x3;

		public static final int AbsListView_drawSelectorOnTop = 0x1;

		public static final int AbsListView_smoothScrollbar = 0x8;

		public static final int AbsListView_stackFromBottom = 0x2;

		/** 是否启用文本过滤 */
		public static final int AbsListView_textFilterEnabled = 0x4;

		/**
		 * 0x5 picks 2130771975, the sixth entry.
		 */
		public static final int AbsListView_transcriptMode = 0x5;
	/**
	 * Four entries, matched one to one by the four JazzyViewPager_ indexes 0x0 to 0x3; the first
	 * value follows straight on from the last AbsListView value.
	 */
	public static final int[] JazzyViewPager = {
		2130771981, 2130771982, 2130771983, 2130771984
	};

		/**
		 * Index 1 picks 2130771982.
		 */
		public static final int JazzyViewPager_fadeEnabled = 0x1;

		public static final int JazzyViewPager_outlineColor = 0x3;

		public static final int JazzyViewPager_outlineEnabled = 0x2;

		/**
		 * Index 0 is the first slot even though it is declared last in this group.
		 */
		public static final int JazzyViewPager_style = 0x0;
	/**
	 * Five entries covering indexes 0x0 to 0x4, continuing directly from the last JazzyViewPager
	 * value.
	 */
	public static final int[] ListView = {
		2130771985, 2130771986, 2130771987, 2130771988, 2130771989
	};

		/** 分隔线高度 */
		public static final int ListView_dividerHeight = 0x0;

		/**
		 * Index 2 picks 2130771987.
		 */
		public static final int ListView_footerDividersEnabled = 0x2;

		public static final int ListView_headerDividersEnabled = 0x1;

		/**
		 * 0x4 is the last valid index here; 0x5 would be out of range for a five-entry array.
		 */
		public static final int ListView_overScrollFooter = 0x4;

		public static final int ListView_overScrollHeader = 0x3;
	/**
	 * Four entries; the four MultiColumnListView_ indexes cover 0x0 to 0x3.
	 */
	public static final int[] MultiColumnListView = {
		2130771990, 2130771991, 2130771992, 2130771993
	};

		/** 每一行的列数 */
		public static final int MultiColumnListView_plaColumnNumber = 0x0;

		/** 在横向模式下每一行的列数 */
		public static final int MultiColumnListView_plaLandscapeColumnNumber = 0x1;

		/**
		 * Index 2 picks 2130771992.
		 */
		public static final int MultiColumnListView_plaColumnPaddingLeft = 0x2;

		public static final int MultiColumnListView_plaColumnPaddingRight = 0x3;
	/**
	 * Eight entries, with Panel_ indexes 0x0 to 0x7, one constant per slot.
	 */
	public static final int[] Panel = {
		2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999,
		2130772000, 2130772001
	};

		/** 移动动画的持续时间 */
		public static final int Panel_animationDuration = 0x0;

		/**
		 * 0x7 is the last slot, 2130772001.
		 */
		public static final int Panel_closedHandle = 0x7;

		/** Content 的 resource id */
		public static final int Panel_content = 0x3;

		/** Handle 的 resource id */
		public static final int Panel_handle = 0x2;

		public static final int Panel_linearFlying = 0x4;

		/**
		 * Index 6 picks 2130772000.
		 */
		public static final int Panel_openedHandle = 0x6;

		public static final int Panel_position = 0x1;

		/**
		 * Index 5 picks 2130771999.
		 */
		public static final int Panel_weight = 0x5;
	/**
	 * Five entries, indexed 0x0 to 0x4 by the PullToRefreshView_ constants.
	 */
	public static final int[] PullToRefreshView = {
		2130772002, 2130772003, 2130772004, 2130772005, 2130772006
	};

		/** header 的高度 */
		public static final int PullToRefreshView_ptrHeight = 0x0;

		/**
		 * Index 2 picks 2130772004.
		 */
		public static final int PullToRefreshView_ptrArrowMarginRight = 0x2;

		public static final int PullToRefreshView_ptrLastUpdateTextSize = 0x4;

		/**
		 * Index 1 picks 2130772003.
		 */
		public static final int PullToRefreshView_ptrSpinnerMarginRight = 0x1;

		/** 文字大小 */
		public static final int PullToRefreshView_ptrTextSize = 0x3;
	/**
	 * Sixty-seven entries, indexed 0x0 through 0x42 (66). Every slot in that range has one View_
	 * constant below, though they are declared out of order, so the value at index i is 2130772007
	 * plus i.
	 */
	public static final int[] View = {
		2130772007, 2130772008, 2130772009, 2130772010, 2130772011, 2130772012,
		2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019, 2130772020, 2130772021,
		2130772022, 2130772023, 2130772024, 2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030,
		2130772031, 2130772032, 2130772033, 2130772034, 2130772035, 2130772036, 2130772037, 2130772038, 2130772039,
		2130772040, 2130772041, 2130772042, 2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048,
		2130772049, 2130772050, 2130772051, 2130772052, 2130772053, 2130772054, 2130772055, 2130772056, 2130772057,
		2130772058, 2130772059, 2130772060, 2130772061, 2130772062, 2130772063, 2130772064, 2130772065, 2130772066,
		2130772067, 2130772068, 2130772069, 2130772070, 2130772071, 2130772072, 2130772073
	};

		/**
		 * 0x42 is 66, the last slot, so it picks 2130772073.
		 */
		public static final int View_accessibilityFocusable = 0x42;

		/** 设置默认的可点击性 */
		public static final int View_clickable = 0x24;

		/** 在 accessibility 事件指定提供一个简短地描述 */
		public static final int View_contentDescription = 0x2f;

		/** 选择绘制缓存质量 */
		public static final int View_drawingCacheQuality = 0x28;

		public static final int View_duplicateParentState = 0x2a;

		/**
		 * 0x12 is 18, which picks 2130772025.
		 */
		public static final int View_fadeScrollbars = 0x12;

		/** 滚动条缺省延迟淡出 */
		public static final int View_scrollbarDefaultDelayBeforeFade = 0x14;

		public static final int View_fadingEdge = 0x1c;

		/** 渐隐边显示时使用的长度(以像素为单位) */
		public static final int View_fadingEdgeLength = 0x1e;

		public static final int View_fitsSystemWindows = 0xe;

		/**
		 * 0xb is 11, which picks 2130772018.
		 */
		public static final int View_focusable = 0xb;

		public static final int View_focusableInTouchMode = 0xc;

		/** 设置可见性状态的视图 */
		public static final int View_visibility = 0xd;

		/** ID值标签。可以使用id作参数调用findViewById */
		public static final int View_id = 0x0;

		public static final int View_importantForAccessibility = 0x41;

		public static final int View_isScrollContainer = 0x11;

		public static final int View_keepScreenOn = 0x29;

		/**
		 * 0x3d is 61, which picks 2130772068.
		 */
		public static final int View_layerType = 0x3d;

		public static final int View_layoutDirection = 0x3e;

		/** 设置默认以长时间按下 */
		public static final int View_longClickable = 0x25;

		/** 视图的最小高度 */
		public static final int View_minHeight = 0x2b;

		/** 视图的最小宽度 */
		public static final int View_minWidth = 0x2c;

		/** 焦点向下移动时定义下一个焦点 */
		public static final int View_nextFocusDown = 0x22;

		/** 当焦点在向前移动指定下一个焦点 */
		public static final int View_nextFocusForward = 0x23;

		/** 当左键定义下一个焦点 */
		public static final int View_nextFocusLeft = 0x1f;

		/** 当右键定义下一个焦点 */
		public static final int View_nextFocusRight = 0x20;

		/** 当焦点向上移动定义下一个焦点 */
		public static final int View_nextFocusUp = 0x21;

		/** 在触发动作调用视图绑定方法的名称 */
		public static final int View_onClick = 0x30;

		/** 滑动模式 */
		public static final int View_overScrollMode = 0x31;

		/** 视图的透明度 */
		public static final int View_alpha = 0x32;

		/** 设置底部填充（以像素为单位） */
		public static final int View_paddingBottom = 0x8;

		/** 设置结束填充（以像素为单位） */
		public static final int View_paddingEnd = 0xa;

		/** 设置填充所有四个相同的值（以像素为单位） */
		public static final int View_padding = 0x4;

		/** 设置左侧填充（以像素为单位） */
		public static final int View_paddingLeft = 0x5;

		/** 设置右侧填充（以像素为单位） */
		public static final int View_paddingRight = 0x7;

		/** 设置起始填充（以像素为单位） */
		public static final int View_paddingStart = 0x9;

		/** 设置顶部填充（以像素为单位） */
		public static final int View_paddingTop = 0x6;

		/**
		 * 0x1d is 29, which picks 2130772036.
		 */
		public static final int View_requiresFadingEdge = 0x1d;

		/** View's rotation */
		public static final int View_rotation = 0x37;

		/** View's rotationX */
		public static final int View_rotationX = 0x38;

		/** View's rotationY */
		public static final int View_rotationY = 0x39;

		/**
		 * 0x26 is 38, which picks 2130772045.
		 */
		public static final int View_saveEnabled = 0x26;

		/** View's scaleX */
		public static final int View_scaleX = 0x3a;

		/** View's scaleY */
		public static final int View_scaleY = 0x3b;

		/** 定义该视图应该有内容绘制的X位置 */
		public static final int View_scrollX = 0x2;

		/** 定义该视图应该有内容绘制的Y位置 */
		public static final int View_scrollY = 0x3;

		public static final int View_scrollbarAlwaysDrawHorizontalTrack = 0x1a;

		public static final int View_scrollbarAlwaysDrawVerticalTrack = 0x1b;

		/** 滚动条大小（以像素为单位） */
		public static final int View_scrollbarSize = 0x15;

		/** 设置将被用于水平滚动条可绘制的拇指 */
		public static final int View_scrollbarThumbHorizontal = 0x16;

		/** 设置将被用于垂直滚动条可绘制的拇指 */
		public static final int View_scrollbarThumbVertical = 0x17;

		/** 滚动将被用于在水平滚动条可绘制轨道 */
		public static final int View_scrollbarTrackHorizontal = 0x18;

		/** 可绘制的滚动条轨道将用于垂直滚动条 */
		public static final int View_scrollbarTrackVertical = 0x19;

		/**
		 * 0x10 is 16, which picks 2130772023.
		 */
		public static final int View_scrollbarStyle = 0x10;

		/** 启用水平和/或垂直滚动条 */
		public static final int View_scrollbars = 0xf;

		/** 滚动条渐变持续时间 */
		public static final int View_scrollbarFadeDuration = 0x13;

		/**  启用/禁用导航声音 */
		public static final int View_soundEffectsEnabled = 0x2d;

		public static final int View_filterTouchesWhenObscured = 0x27;

		/** 启用/禁用 view 触觉反馈 */
		public static final int View_hapticFeedbackEnabled = 0x2e;

		/**
		 * Index 1 is the second entry, 2130772008.
		 */
		public static final int View_tag = 0x1;

		/** View's transformPivotX */
		public static final int View_transformPivotX = 0x35;

		/** View's transformPivotY */
		public static final int View_transformPivotY = 0x36;

		/** View's translationX */
		public static final int View_translationX = 0x33;

		/** View's translationY */
		public static final int View_translationY = 0x34;

		/** Determines the text alignment of the View. */
		public static final int View_textAlignment = 0x40;

		/** Determines the text direction of the View. */
		public static final int View_textDirection = 0x3f;

		/**  View's verticalScrollbarPosition */
		public static final int View_verticalScrollbarPosition = 0x3c;
	/**
	 * Ten entries with ViewGroup_ indexes 0x0 to 0x9; the values pick up right after the last View
	 * value.
	 */
	public static final int[] ViewGroup = {
		2130772074, 2130772075, 2130772076, 2130772077, 2130772078, 2130772079,
		2130772080, 2130772081, 2130772082, 2130772083
	};

		/**
		 * Index 7 picks 2130772081.
		 */
		public static final int ViewGroup_addStatesFromChildren = 0x7;

		public static final int ViewGroup_alwaysDrawnWithCache = 0x6;

		/** 当子视图集有改变的时侯布局切换动画 */
		public static final int ViewGroup_animateLayoutChanges = 0x0;

		public static final int ViewGroup_animationCache = 0x4;

		public static final int ViewGroup_clipChildren = 0x1;

		public static final int ViewGroup_clipToPadding = 0x2;

		/**
		 * Index 8 picks 2130772082.
		 */
		public static final int ViewGroup_descendantFocusability = 0x8;

		public static final int ViewGroup_layoutAnimation = 0x3;

		/**
		 * Index 5 picks 2130772079.
		 */
		public static final int ViewGroup_persistentDrawingCache = 0x5;

		/** 这个特征允许在触摸事件切分到子系统 */
		public static final int ViewGroup_splitMotionEvents = 0x9;
}
