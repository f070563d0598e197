package org.cocos2dx.lib;

public final class R {
    private R() {}

    public static final class color {
            public static final int topic_selected = 0x7f060154;
            public static final int topic_default = 0x7f060153;
            private color() {
            }
    }
    public static final class drawable {
            public static final int text_cursor = 0x7f080222;
            public static final int voice_icon = 0x7f080291;
            public static final int dafault_button = 0x7f08016b;
            public static final int bottom_bg = 0x7f08012a;
                public static final int btn_send = 0x7f080135;
                public static final int btn_send2 = 0x7f080136;
            public static final int button_normal = 0x7f080137;
            public static final int button_press = 0x7f080138;
                public static final int topic_1 = 0x7f080226;
                public static final int topic_2 = 0x7f080227;
            public static final int chat_editbox_bg = 0x7f08013a;
            public static final int chat_button = 0x7f080139;
            public static final int input_bg = 0x7f080179;
            private drawable() {
            }
    }
    public static final class id {
            public static final int defaultButton = 0x7f0a0131;
            public static final int imageView = 0x7f0a0172;
            public static final int voiceBtn = 0x7f0a0313;
            public static final int topicScrollView = 0x7f0a02d5;
                public static final int textView = 0x7f0a02c4;
            public static final int defaultEditText = 0x7f0a0133;
            public static final int defaultButtonLayout = 0x7f0a0132;
            public static final int chatSendBtn = 0x7f0a010c;
            public static final int topicScrollViewContent = 0x7f0a02d6;
            public static final int chatEditText = 0x7f0a010b;
            public static final int in_put = 0x7f0a0174;
            private id() {
            }
    }
    public static final class layout {
                public static final int default_input = 0x7f0d0068;
            public static final int topic_item = 0x7f0d00f0;
            public static final int chat_input = 0x7f0d005d;
            private layout() {
            }
    }
    public static final class anim {
            public static final int zoom_in = 0x7f010035;
            public static final int zoom_out = 0x7f010036;
            private anim() {
            }
    }
    public static final class string {
            public static final int next = 0x7f120183;
            public static final int send = 0x7f1201a3;
            public static final int done = 0x7f12010a;
            public static final int search = 0x7f1201a1;
            public static final int go = 0x7f12012a;
            private string() {
            }
    }
}
