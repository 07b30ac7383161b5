package Lorvebex.ZXC;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int bgColor=0x7f050000;
        public static final int fontColor=0x7f050001;
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int bg1=0x7f020001;
        public static final int btn_menu=0x7f020002;
        public static final int btn_normal=0x7f020003;
        public static final int btn_pressed=0x7f020004;
        public static final int close1=0x7f020005;
        public static final int dd_dc=0x7f020006;
        public static final int dishu2_40x60=0x7f020007;
        public static final int dishu_40x60=0x7f020008;
        public static final int gameover=0x7f020009;
        public static final int hp=0x7f02000a;
        public static final int icon=0x7f02000b;
        public static final int icon48=0x7f02000c;
        public static final int key11=0x7f02000d;
        public static final int level69x35=0x7f02000e;
        public static final int linkhit_69x35=0x7f02000f;
        public static final int login_bg=0x7f020010;
        public static final int look=0x7f020011;
        public static final int mapds48_001=0x7f020012;
        public static final int me_48=0x7f020013;
        public static final int me_72=0x7f020014;
        public static final int muchui_002=0x7f020015;
        public static final int music_96x48=0x7f020016;
        public static final int nextlevel=0x7f020017;
        public static final int num=0x7f020018;
        public static final int score=0x7f020019;
        public static final int send_press=0x7f02001a;
        public static final int smalldishu_40=0x7f02001b;
        public static final int startad=0x7f02001c;
        public static final int store=0x7f02001d;
        public static final int timer=0x7f02001e;
        public static final int title_btn_back=0x7f02001f;
        public static final int x=0x7f020020;
        public static final int xuanyun_64=0x7f020021;
    }
    public static final class id {
        public static final int AdLinearLayout=0x7f08000e;
        public static final int app_close1=0x7f080007;
        public static final int app_icon=0x7f080009;
        public static final int app_title=0x7f080006;
        public static final int btnGameInfo=0x7f080004;
        public static final int btnGameLevel=0x7f080000;
        public static final int btnGameRandom=0x7f080001;
        public static final int btnGameSuper=0x7f080003;
        public static final int btnGameTime=0x7f080002;
        public static final int dialog_layout=0x7f080008;
        public static final int game_name=0x7f08000a;
        public static final int king=0x7f080010;
        public static final int layout=0x7f080005;
        public static final int shaohou=0x7f08000f;
        public static final int start_jixu=0x7f08000c;
        public static final int start_tuichu=0x7f08000d;
        public static final int startadimg=0x7f08000b;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int dialog_hpad=0x7f030001;
        public static final int dialog_hpad1=0x7f030002;
        public static final int dialog_next=0x7f030003;
        public static final int dialog_over=0x7f030004;
        public static final int login=0x7f030005;
        public static final int store=0x7f030006;
    }
    public static final class raw {
        public static final int background=0x7f040000;
        public static final int gameover=0x7f040001;
        public static final int hit=0x7f040002;
        public static final int level=0x7f040003;
        public static final int nextlevel=0x7f040004;
        public static final int no=0x7f040005;
        public static final int random=0x7f040006;
        public static final int shoot=0x7f040007;
        public static final int supers=0x7f040008;
        public static final int time=0x7f040009;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int didong_001=0x7f060004;
        public static final int didong_002=0x7f060003;
        public static final int didong_level=0x7f060005;
        public static final int menu_settings=0x7f060001;
        public static final int title_activity_main=0x7f060002;
    }
    public static final class style {
        public static final int AppTheme=0x7f070000;
    }
}
