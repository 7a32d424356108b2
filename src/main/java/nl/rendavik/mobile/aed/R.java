package nl.rendavik.mobile.aed;

public final class R {

	public static final class anim {
		public static final int slide_down = 2130771980;
		public static final int slide_up = 2130771981;

		private anim() {
		}
	}

	public static final class bool {
		public static final int is_tablet = 2130968579;

		private bool() {
		}
	}

	public static final class color {
		public static final int title_blue = 2131034194;

		private color() {
		}
	}

	public static final class dimen {
		public static final int close_button_size = 2131099723;
		public static final int padding_large = 2131099755;
		public static final int padding_medium = 2131099756;
		public static final int padding_small = 2131099757;

		private dimen() {
		}
	}

	public static final class drawable {
		public static final int aed_select_icon_exit = 2131165268;
		public static final int aed_select_shelves = 2131165269;
		public static final int arrow_left = 2131165270;
		public static final int arrow_right = 2131165271;
		public static final int back_arrow = 2131165272;
		public static final int btn_back = 2131165275;
		public static final int btn_motion_bg = 2131165278;
		public static final int btn_noshock_bg = 2131165279;
		public static final int btn_pads_not_ok_bg = 2131165280;
		public static final int btn_pause_bg = 2131165281;
		public static final int btn_shock_bg = 2131165282;
		public static final int btn_volumedown_bg = 2131165283;
		public static final int btn_volumeup_bg = 2131165284;
		public static final int configuration_back_btn = 2131165285;
		public static final int configuration_background = 2131165286;
		public static final int configuration_handle = 2131165287;
		public static final int configuration_select_statement = 2131165288;
		public static final int configuration_start_btn = 2131165289;
		public static final int controller_back = 2131165290;
		public static final int controllerscreen_btnmotiondetected = 2131165297;
		public static final int controllerscreen_btnmotiondetectedactive = 2131165298;
		public static final int controllerscreen_btnpadsnotok = 2131165299;
		public static final int controllerscreen_btnpadsnotokactive = 2131165300;
		public static final int controllerscreen_btnpause = 2131165301;
		public static final int controllerscreen_btnpauseactive = 2131165302;
		public static final int controllerscreen_btnplay = 2131165303;
		public static final int controllerscreen_btnscenarionoshock = 2131165304;
		public static final int controllerscreen_btnscenarionoshockactive = 2131165305;
		public static final int controllerscreen_btnscenarioshock = 2131165306;
		public static final int controllerscreen_btnscenarioshockactive = 2131165307;
		public static final int controllerscreen_btnvolumedown = 2131165308;
		public static final int controllerscreen_btnvolumedowntouch = 2131165309;
		public static final int controllerscreen_btnvolumeup = 2131165310;
		public static final int controllerscreen_btnvolumeuptouch = 2131165311;
		public static final int flag_da = 2131165312;
		public static final int flag_de = 2131165313;
		public static final int flag_en = 2131165314;
		public static final int flag_es = 2131165315;
		public static final int flag_fr = 2131165316;
		public static final int flag_it = 2131165317;
		public static final int flag_nl = 2131165318;
		public static final int flag_pt = 2131165319;
		public static final int flag_zh = 2131165320;
		public static final int forward_arrow = 2131165321;
		public static final int ic_launcher = 2131165322;
		public static final int landscape_to_portrait = 2131165326;
		public static final int language_flag_bg = 2131165327;
		public static final int language_slot = 2131165328;
		public static final int portrait_to_landscape = 2131165341;
		public static final int select_bluetooth = 2131165342;
		public static final int select_none = 2131165343;
		public static final int select_wifi = 2131165344;
		public static final int starscreen_uper_door = 2131165345;
		public static final int startscreen_handle = 2131165346;
		public static final int trainaed = 2131165349;
		public static final int trainaed_cover = 2131165350;
		public static final int trainaed_shock = 2131165351;

		private drawable() {
		}
	}

	public static final class id {
		public static final int aedgrid_background = 2131230746;
		public static final int btn_motion = 2131230755;
		public static final int btn_noshock = 2131230756;
		public static final int btn_padsnotok = 2131230757;
		public static final int btn_pause = 2131230758;
		public static final int btn_shock = 2131230759;
		public static final int btn_voldown = 2131230760;
		public static final int btn_volup = 2131230761;
		public static final int button_scan = 2131230763;
		public static final int changeorientation = 2131230767;
		public static final int changeorientationView = 2131230768;
		public static final int controller_layout = 2131230777;
		public static final int controller_training_close_button = 2131230778;
		public static final int device_details = 2131230783;
		public static final int device_name = 2131230784;
		public static final int language_list = 2131230804;
		public static final int linlaHeaderProgress = 2131230808;
		public static final int menu_settings = 2131230812;
		public static final int new_devices = 2131230817;
		public static final int paired_devices = 2131230823;
		public static final int pbHeaderProgress = 2131230825;
		public static final int root_view = 2131230832;
		public static final int selectAed_garageHandle = 2131230847;
		public static final int selectAed_garageLogoImageView = 2131230848;
		public static final int selectAed_garageSlidingDrawer = 2131230849;
		public static final int selectAed_handleImageView = 2131230850;
		public static final int selectAed_languageGridView = 2131230851;
		public static final int selectAed_languageSelection = 2131230852;
		public static final int selectAed_languageSelectionAed = 2131230853;
		public static final int selectAed_languageSelectionAedTitle = 2131230854;
		public static final int selectAed_languageSelectionBackground = 2131230855;
		public static final int selectAed_languageSelectionHandle = 2131230856;
		public static final int selectAed_languageSlidingDrawer = 2131230857;
		public static final int selectAed_selectionGrid = 2131230858;
		public static final int selectAed_startButton = 2131230859;
		public static final int select_ConnectionMode = 2131230860;
		public static final int select_ConnectionModeContainer = 2131230861;
		public static final int title_new_devices = 2131230886;
		public static final int title_paired_devices = 2131230887;
		public static final int training_close_button = 2131230891;
		public static final int bodyImageView = 2131230892;
		public static final int coverImage = 2131230893;
		public static final int shockButton = 2131230894;

		private id() {
		}
	}

	public static final class layout {
		public static final int activity_main = 2131361820;
		public static final int controller = 2131361822;
		public static final int device_list = 2131361823;
		public static final int language_selection = 2131361824;
		public static final int row_devices = 2131361831;
		public static final int single_aed_layout = 2131361835;
		public static final int wifi_list = 2131361837;

		private layout() {
		}
	}

	public static final class menu {
		public static final int activity_main = 2131427328;

		private menu() {
		}
	}

	public static final class raw {
		public static final int apply_pads = 2131623936;
		public static final int motion_detected = 2131623937;
		public static final int no_shock_advised = 2131623938;
		public static final int shock_advised = 2131623939;
		public static final int shock_delivered = 2131623940;

		private raw() {
		}
	}

	public static final class string {
		public static final int app_name = 2131492903;
		public static final int bt_string = 2131492904;
		public static final int button_connect = 2131492905;
		public static final int button_do_not_touch_pacient = 2131492906;
		public static final int button_electrodes_ok = 2131492907;
		public static final int button_scan = 2131492908;
		public static final int discoverability_failed = 2131492909;
		public static final int enable_bluetooth = 2131492910;
		public static final int intro_text = 2131492911;
		public static final int menu_settings = 2131492912;
		public static final int no_bluetooth = 2131492913;
		public static final int no_connection_possible = 2131492914;
		public static final int none_found = 2131492915;
		public static final int none_paired = 2131492916;
		public static final int not_connected = 2131492917;
		public static final int scanning = 2131492918;
		public static final int select_device = 2131492920;
		public static final int title_connected_to = 2131492922;
		public static final int title_connecting = 2131492923;
		public static final int title_not_connected = 2131492924;
		public static final int title_other_devices = 2131492925;
		public static final int title_paired_devices = 2131492926;
		public static final int wifi_string = 2131492927;

		private string() {
		}
	}

	public static final class style {
		public static final int AppTheme = 2131558405;

		private style() {
		}
	}

	private R() {
	}
}
