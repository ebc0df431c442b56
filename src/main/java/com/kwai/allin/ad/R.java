package com.kwai.allin.ad;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ad_kwai_btn_bg = 2131165274;
        public static final int ad_kwai_draw_close = 2131165275;
        public static final int ad_kwai_icon_close = 2131165276;
        public static final int ad_kwai_icon_tips = 2131165277;
        public static final int ad_kwai_tip_bg = 2131165278;
        public static final int allin_ad_splash = 2131165279;

        private drawable() {
        }
    }

    public static final class id {
        public static final int close_btn = 2131230799;
        public static final int iv_logo = 2131230876;
        public static final int login_container = 2131231132;
        public static final int tv_dialog_message = 2131231556;
        public static final int tv_dialog_ok = 2131231557;
        public static final int tv_dialog_title = 2131231558;
        public static final int tv_name = 2131231565;

        private id() {
        }
    }

    public static final class layout {
        public static final int ad_kwai_logo_layout = 2131427365;
        public static final int ad_kwai_simple_tip = 2131427366;

        private layout() {
        }
    }

    public static final class string {
        public static final int guaranteed_play_tip_context = 2131624080;
        public static final int guaranteed_play_tip_ok = 2131624081;
        public static final int guaranteed_play_tip_title = 2131624082;

        private string() {
        }
    }

    public static final class style {
        public static final int kwai_ad_dialog = 2131689991;

        private style() {
        }
    }
}
