package com.kwai.sogame.guaranteed;

public final class R {
    private R() {
    }
    public static final class drawable {
        private drawable() {
        }

        public static final int guaranteed_bg_bt = 0x7f07009b;

        public static final int guaranteed_bg_download = 0x7f07009c;

        public static final int guaranteed_close_btn_bg = 0x7f07009d;

        public static final int guaranteed_pop_close = 0x7f07009e;

        public static final int guaranteed_time_down_btn_bg = 0x7f07009f;

        public static final int guaranteed_voice_close = 0x7f0700a0;

        public static final int guaranteed_voice_open = 0x7f0700a1;

    }

    public static final class id {
        private id() {
        }

        public static final int bottom = 0x7f080038;

        public static final int download_bt = 0x7f080064;

        public static final int game_icon = 0x7f080079;

        public static final int iv_cover = 0x7f080096;

        public static final int iv_voice = 0x7f08009e;

        public static final int play_time = 0x7f080206;

        public static final int tv_apk_desc = 0x7f080336;

        public static final int tv_apk_name = 0x7f080337;

        public static final int tv_close = 0x7f080339;

        public static final int video = 0x7f080361;

    }

    public static final class layout {
        private layout() {
        }

        public static final int guaranteed_view_video = 0x7f0b004c;

    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f0e0043;

        public static final int guaranteed_close_video = 0x7f0e008a;

        public static final int guaranteed_continue = 0x7f0e008b;

        public static final int guaranteed_download = 0x7f0e008c;

        public static final int guaranteed_install = 0x7f0e008d;

        public static final int guaranteed_network_tip = 0x7f0e008e;

        public static final int guaranteed_open = 0x7f0e008f;

    }

    public static final class xml {
        private xml() {
        }

        public static final int guaranteed_file_paths = 0x7f110003;

    }

}
