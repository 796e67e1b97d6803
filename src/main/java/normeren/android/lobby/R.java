package normeren.android.lobby;

public final class R {
    public static final class id {
        public static final int lobby_group_button=0x7f050006;
        public static final int lobby_group_button_select_group=0x7f050003;
        public static final int lobby_group_button_select_language=0x7f050002;
        public static final int lobby_group_help=0x7f050007;
        public static final int lobby_group_image=0x7f050005;
        public static final int lobby_group_rootview=0x7f050001;
        public static final int lobby_id_image=0x7f050008;
        public static final int lobby_id_item_dn_text=0x7f05000c;
        public static final int lobby_id_item_download=0x7f05000a;
        public static final int lobby_id_item_playgame=0x7f05000b;
        public static final int lobby_id_text=0x7f050009;
        public static final int lobby_scroll_rootview=0x7f050004;
        public static final int title_text=0x7f050000;
    }
    public static final class layout {
        public static final int rdlg_lobby_list=0x7f030001;
        public static final int rdlg_lobby_list_group=0x7f030002;
        public static final int rdlg_lobby_list_item=0x7f030003;
    }
}
