package com.lanvinex.zebra;

public final class R {
    public static final class attr {
        public static final int application=0x7f010003;
        public static final int backgroundColor=0x7f010005;
        public static final int interval=0x7f010002;
        public static final int keywords=0x7f010008;
        public static final int maximum=0x7f010001;
        public static final int minimum=0x7f010000;
        public static final int primaryTextColor=0x7f010006;
        public static final int refreshInterval=0x7f010009;
        public static final int secondaryTextColor=0x7f010007;
        public static final int testing=0x7f01000a;
        public static final int updateInterval=0x7f010004;
        public static final int visibility=0x7f01000b;
    }
    public static final class drawable {
        public static final int animals=0x7f020000;
        public static final int animals14=0x7f020001;
        public static final int animals23=0x7f020002;
        public static final int banner=0x7f020003;
        public static final int cigarettes=0x7f020004;
        public static final int cigarettes14=0x7f020005;
        public static final int cigarettes23=0x7f020006;
        public static final int drinks=0x7f020007;
        public static final int drinks14=0x7f020008;
        public static final int drinks23=0x7f020009;
        public static final int exclude=0x7f02000a;
        public static final int flags=0x7f02000b;
        public static final int flags14=0x7f02000c;
        public static final int flags23=0x7f02000d;
        public static final int houses=0x7f02000e;
        public static final int houses14=0x7f02000f;
        public static final int houses23=0x7f020010;
        public static final int icon=0x7f020011;
        public static final int set=0x7f020012;
        public static final int sports=0x7f020013;
        public static final int sports14=0x7f020014;
        public static final int sports23=0x7f020015;
        public static final int transports=0x7f020016;
        public static final int transports14=0x7f020017;
        public static final int transports23=0x7f020018;
    }
    public static final class id {
        public static final int admob=0x7f070001;
        public static final int helpview=0x7f070000;
        public static final int menu_help=0x7f070005;
        public static final int menu_new=0x7f070006;
        public static final int menu_reset=0x7f070007;
        public static final int menu_undo=0x7f070008;
        public static final int puzzle_view=0x7f070002;
        public static final int rules_view=0x7f070003;
        public static final int menu_preferences=0x7f070004;
    }
    public static final class layout {
        public static final int help=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class menu {
        public static final int options_menu=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int button_new=0x7f050001;
        public static final int button_reset=0x7f050002;
        public static final int button_undo=0x7f050003;
        public static final int menu_new=0x7f050004;
        public static final int menu_reset=0x7f050005;
        public static final int menu_undo=0x7f050006;
        public static final int menu_help=0x7f050007;
        public static final int menu_preferences=0x7f050008;
        public static final int dialog_generating=0x7f050009;
        public static final int title_won=0x7f05000a;
        public static final int message_won=0x7f05000c;
        public static final int title_lost=0x7f05000b;
        public static final int message_lost=0x7f05000d;
        public static final int message_undo=0x7f05000e;
        public static final int pref_size_title=0x7f05000f;
        public static final int pref_size_summary=0x7f050010;
        public static final int pref_error_title=0x7f050011;
        public static final int pref_error_off=0x7f050012;
        public static final int pref_error_on=0x7f050013;
        public static final int pref_cover_title=0x7f050014;
        public static final int pref_cover_off=0x7f050015;
        public static final int pref_cover_on=0x7f050016;
        public static final int pref_group_title=0x7f050017;
        public static final int pref_group_off=0x7f050018;
        public static final int pref_group_on=0x7f050019;
    }
    public static final class styleable {
        public static final int[] AdView={
            R.attr.application, R.attr.updateInterval};
        public static final int[] SeekBarPreference={
    		R.attr.minimum, R.attr.maximum,R.attr.interval	
        };
        
        public static final int AdView_application = 0;
        public static final int AdView_updateInterval = 1;
        public static final int[] com_admob_android_ads_AdView = {
                	R.attr.backgroundColor,
                	R.attr.primaryTextColor,
                	R.attr.secondaryTextColor,
                	R.attr.keywords,
                	R.attr.refreshInterval,
                	R.attr.testing,
                	R.attr.visibility
        };
        
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_testing = 5;
        public static final int com_admob_android_ads_AdView_visibility = 6;
        
        public static final int SeekBarPreference_minimum = 0;
        public static final int SeekBarPreference_maximum = 1;
        public static final int SeekBarPreference_interval = 2;
            
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
