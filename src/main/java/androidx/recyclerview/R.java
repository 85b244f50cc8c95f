package androidx.recyclerview;

public final class R {
    private R() {}

    public static final class attr {
        public static final int recyclerViewStyle;
        public static final int fastScrollEnabled;
        public static final int fastScrollHorizontalThumbDrawable;
        public static final int fastScrollHorizontalTrackDrawable;
        public static final int fastScrollVerticalThumbDrawable;
        public static final int fastScrollVerticalTrackDrawable;
        public static final int layoutManager;
        public static final int reverseLayout;
        public static final int spanCount;
        public static final int stackFromEnd;
        private attr() {}

        static {
            recyclerViewStyle = 2130969519;
            fastScrollEnabled = 2130969053;
            fastScrollHorizontalThumbDrawable = 2130969054;
            fastScrollHorizontalTrackDrawable = 2130969055;
            fastScrollVerticalThumbDrawable = 2130969056;
            fastScrollVerticalTrackDrawable = 2130969057;
            layoutManager = 2130969215;
            reverseLayout = 2130969530;
            spanCount = 2130969605;
            stackFromEnd = 2130969616;
        }
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation;
        private id() {}

        static {
            item_touch_helper_previous_elevation = 2131362084;
        }
    }

    public static final class dimen {
        public static final int fastscroll_default_thickness;
        public static final int fastscroll_margin;
        public static final int fastscroll_minimum_range;
        public static final int item_touch_helper_max_drag_scroll_per_frame;
        public static final int item_touch_helper_swipe_escape_max_velocity;
        public static final int item_touch_helper_swipe_escape_velocity;
        private dimen() {}

        static {
            fastscroll_default_thickness = 2131165364;
            fastscroll_margin = 2131165365;
            fastscroll_minimum_range = 2131165366;
            item_touch_helper_max_drag_scroll_per_frame = 2131165374;
            item_touch_helper_swipe_escape_max_velocity = 2131165375;
            item_touch_helper_swipe_escape_velocity = 2131165376;
        }
    }

    public static final class styleable {
        public static final int[] RecyclerView;
        public static final int RecyclerView_android_clipToPadding;
        public static final int RecyclerView_android_descendantFocusability;
        public static final int RecyclerView_android_orientation;
        public static final int RecyclerView_fastScrollEnabled;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable;
        public static final int RecyclerView_layoutManager;
        public static final int RecyclerView_reverseLayout;
        public static final int RecyclerView_spanCount;
        public static final int RecyclerView_stackFromEnd;
        private styleable() {}

        static {
            RecyclerView_android_clipToPadding = 1;
            RecyclerView_android_descendantFocusability = 2;
            RecyclerView_android_orientation = 0;
            RecyclerView_fastScrollEnabled = 3;
            RecyclerView_fastScrollHorizontalThumbDrawable = 4;
            RecyclerView_fastScrollHorizontalTrackDrawable = 5;
            RecyclerView_fastScrollVerticalThumbDrawable = 6;
            RecyclerView_fastScrollVerticalTrackDrawable = 7;
            RecyclerView_layoutManager = 8;
            RecyclerView_reverseLayout = 9;
            RecyclerView_spanCount = 10;
            RecyclerView_stackFromEnd = 11;
            RecyclerView = new int[] {16842948, 16842987, 16842993, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969215, 2130969530, 2130969605, 2130969616};
        }
    }
}
