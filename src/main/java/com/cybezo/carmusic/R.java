package com.cybezo.carmusic;

public final class R {
    private R() {}

    public static final class color {
        public static final int bg_cover;
        public static final int bg_item_sel;
        public static final int bg_left;
        public static final int bg_list;
        public static final int bg_player;
        public static final int bg_root;
        public static final int divider;
        public static final int lyric_current;
        public static final int lyric_normal;
        public static final int lyric_past;
        public static final int ncm_red;
        public static final int ncm_red_dark;
        public static final int ncm_red_light;
        public static final int text_primary;
        public static final int text_secondary;
        public static final int text_tertiary;
        private color() {}

        static {
            bg_cover = 2131099681;
            bg_item_sel = 2131099682;
            bg_left = 2131099683;
            bg_list = 2131099684;
            bg_player = 2131099685;
            bg_root = 2131099686;
            divider = 2131099743;
            lyric_current = 2131099757;
            lyric_normal = 2131099758;
            lyric_past = 2131099759;
            ncm_red = 2131100414;
            ncm_red_dark = 2131100415;
            ncm_red_light = 2131100416;
            text_primary = 2131100440;
            text_secondary = 2131100441;
            text_tertiary = 2131100442;
        }
    }

    public static final class string {
        public static final int app_name;
        private string() {}

        static {
            app_name = 2131820572;
        }
    }

    public static final class style {
        public static final int Theme_CarMusic;
        private style() {}

        static {
            Theme_CarMusic = 2131886662;
        }
    }

    public static final class id {
        public static final int btnMode;
        public static final int btnNext;
        public static final int btnPlay;
        public static final int btnPrev;
        public static final int btnRescan;
        public static final int btnSearch;
        public static final int btnSettings;
        public static final int ivCover;
        public static final int lyricContainer;
        public static final int rvFolders;
        public static final int rvSongs;
        public static final int seekBar;
        public static final int tvArtist;
        public static final int tvBadge;
        public static final int tvCount;
        public static final int tvDuration;
        public static final int tvEmpty;
        public static final int tvFolderCount;
        public static final int tvFolderName;
        public static final int tvIndex;
        public static final int tvListTitle;
        public static final int tvLyricEmpty;
        public static final int tvLyricLine;
        public static final int tvPosition;
        public static final int tvServerInfo;
        public static final int tvSongArtist;
        public static final int tvSongTitle;
        public static final int tvTitle;
        private id() {}

        static {
            btnMode = 2131361891;
            btnNext = 2131361892;
            btnPlay = 2131361893;
            btnPrev = 2131361894;
            btnRescan = 2131361895;
            btnSearch = 2131361896;
            btnSettings = 2131361897;
            ivCover = 2131362085;
            lyricContainer = 2131362098;
            rvFolders = 2131362229;
            rvSongs = 2131362230;
            seekBar = 2131362251;
            tvArtist = 2131362346;
            tvBadge = 2131362347;
            tvCount = 2131362348;
            tvDuration = 2131362349;
            tvEmpty = 2131362350;
            tvFolderCount = 2131362351;
            tvFolderName = 2131362352;
            tvIndex = 2131362353;
            tvListTitle = 2131362354;
            tvLyricEmpty = 2131362355;
            tvLyricLine = 2131362356;
            tvPosition = 2131362357;
            tvServerInfo = 2131362358;
            tvSongArtist = 2131362359;
            tvSongTitle = 2131362360;
            tvTitle = 2131362361;
        }
    }

    public static final class layout {
        public static final int activity_main;
        public static final int item_folder;
        public static final int item_lyric;
        public static final int item_song;
        public static final int view_player;
        private layout() {}

        static {
            activity_main = 2131558428;
            item_folder = 2131558457;
            item_lyric = 2131558458;
            item_song = 2131558459;
            view_player = 2131558538;
        }
    }

    public static final class dimen {
        public static final int cover_size;
        public static final int list_item_height;
        public static final int play_btn_size;
        public static final int sidebar_width;
        public static final int text_body;
        public static final int text_meta;
        public static final int text_title;
        private dimen() {}

        static {
            cover_size = 2131165277;
            list_item_height = 2131165377;
            play_btn_size = 2131166016;
            sidebar_width = 2131166017;
            text_body = 2131166018;
            text_meta = 2131166019;
            text_title = 2131166020;
        }
    }

    public static final class drawable {
        public static final int bg_badge;
        public static final int bg_cover_placeholder;
        public static final int bg_play_button;
        public static final int ic_next;
        public static final int ic_pause;
        public static final int ic_placeholder_note;
        public static final int ic_play;
        public static final int ic_prev;
        private drawable() {}

        static {
            bg_badge = 2131230841;
            bg_cover_placeholder = 2131230842;
            bg_play_button = 2131230843;
            ic_next = 2131230955;
            ic_pause = 2131230956;
            ic_placeholder_note = 2131230957;
            ic_play = 2131230958;
            ic_prev = 2131230959;
        }
    }

    public static final class mipmap {
        public static final int ic_launcher;
        public static final int ic_launcher_round;
        private mipmap() {}

        static {
            ic_launcher = 2131689472;
            ic_launcher_round = 2131689473;
        }
    }
}
