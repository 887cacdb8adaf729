package mobi.fenririx.common;

public final class R {
    public static final class attr {
        public static final int fontFileName = 0x7f010008;
        public static final int layout_angle = 0x7f01004c;
        public static final int layout_drawOrder = 0x7f01004b;
        public static final int list_separator = 0x7f010015;
        public static final int list_separator_marginBottom = 0x7f010017;
        public static final int list_separator_marginTop = 0x7f010016;
        public static final int shadowColor = 0x7f01005a;
        public static final int shadowDx = 0x7f010058;
        public static final int shadowDy = 0x7f010059;
        public static final int shadowRadius = 0x7f010057;
    }
    public static final class styleable {
        public static final int[] CustomFontTextView = { 0x7f010008 };
        public static final int CustomFontTextView_fontFileName = 0;
        public static final int[] LinearLayoutWithSeparators = { 0x7f010015, 0x7f010016, 0x7f010017 };
        public static final int LinearLayoutWithSeparators_list_separator = 0;
        public static final int LinearLayoutWithSeparators_list_separator_marginBottom = 2;
        public static final int LinearLayoutWithSeparators_list_separator_marginTop = 1;
        public static final int[] RelativeLayoutCustomViewOrder_Layout = { 0x7f01004b };
        public static final int RelativeLayoutCustomViewOrder_Layout_layout_drawOrder = 0;
        public static final int[] RotateLayout_Layout = { 0x7f01004c };
        public static final int RotateLayout_Layout_layout_angle = 0;
        public static final int[] TextViewShadowDips = { 0x7f010057, 0x7f010058, 0x7f010059, 0x7f01005a };
        public static final int TextViewShadowDips_shadowColor = 3;
        public static final int TextViewShadowDips_shadowDx = 1;
        public static final int TextViewShadowDips_shadowDy = 2;
        public static final int TextViewShadowDips_shadowRadius = 0;
    }
}
