package com.zensatec.sonic.imagestopdfconverterkotlin;

public final class R {
    private R() {
    }

    public static final class color {
        public static int background = 0x7f05001d;
        public static int black = 0x7f050022;
        public static int gray = 0x7f05005f;
        public static int on_background = 0x7f0502d4;
        public static int on_primary = 0x7f0502d5;
        public static int on_primary_container = 0x7f0502d6;
        public static int on_secondary = 0x7f0502d7;
        public static int on_secondary_container = 0x7f0502d8;
        public static int on_surface = 0x7f0502d9;
        public static int outline = 0x7f0502da;
        public static int primary = 0x7f0502db;
        public static int primary_container = 0x7f0502dc;
        public static int secondary = 0x7f0502e7;
        public static int secondary_container = 0x7f0502e8;
        public static int surface = 0x7f0502ed;
        public static int white = 0x7f0502f6;

        private color() {
        }
    }

    public static final class dimen {
        public static int fragment_content_top_padding = 0x7f06038b;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int button_bg = 0x7f070082;
        public static int button_bg_win95 = 0x7f070083;
        public static int circle_bg = 0x7f070084;
        public static int dialog_bg = 0x7f07008a;
        public static int dialog_bg_win95 = 0x7f07008b;
        public static int edittext_bg_win95 = 0x7f07008c;
        public static int ic_account_circle = 0x7f07008d;
        public static int ic_baseline_done_all_24 = 0x7f07008f;
        public static int ic_baseline_error_24 = 0x7f070090;
        public static int ic_baseline_navigate_next = 0x7f070091;
        public static int ic_launcher = 0x7f07009b;
        public static int ic_launcher_background = 0x7f07009c;
        public static int ic_launcher_foreground = 0x7f07009d;
        public static int ok_button_bg = 0x7f0700ef;
        public static int open_button_bg = 0x7f0700f0;
        public static int preview_image_bg = 0x7f0700f1;
        public static int share_button_bg = 0x7f0700f2;
        public static int side_nav_bar = 0x7f0700f3;
        public static int win95_panel_border = 0x7f0700f7;
        public static int win95_toolbar_border = 0x7f0700f8;
        public static int win95_window_border = 0x7f0700f9;

        private drawable() {
        }
    }

    public static final class id {
        public static int _gotIt = 0x7f08000e;
        public static int _openPdf = 0x7f08000f;
        public static int _returnHome = 0x7f080010;
        public static int _sharePdf = 0x7f080011;
        public static int about_description = 0x7f080012;
        public static int about_features_list = 0x7f080013;
        public static int about_features_title = 0x7f080014;
        public static int about_title = 0x7f080015;
        public static int about_version = 0x7f080016;
        public static int bottom_button_bar = 0x7f080067;
        public static int bottom_sheet_title = 0x7f080068;
        public static int btn_add_image = 0x7f08006d;
        public static int btn_back = 0x7f08006e;
        public static int btn_camera = 0x7f08006f;
        public static int btn_create_pdf = 0x7f080070;
        public static int btn_scan = 0x7f080071;
        public static int empty_text = 0x7f0800bf;
        public static int fab_create_pdf = 0x7f0800c7;
        public static int fab_menu = 0x7f0800c8;
        public static int image_preview = 0x7f0800f4;
        public static int language = 0x7f080100;
        public static int nextLanguage = 0x7f080150;
        public static int nextMargin = 0x7f080151;
        public static int nextPageSize = 0x7f080152;
        public static int nextTheme = 0x7f080153;
        public static int option_about = 0x7f08016d;
        public static int option_settings = 0x7f08016e;
        public static int pageMargin = 0x7f080173;
        public static int pageSize = 0x7f080174;
        public static int pdf_date = 0x7f08017d;
        public static int pdf_icon = 0x7f08017e;
        public static int pdf_name = 0x7f08017f;
        public static int pdf_size = 0x7f080180;
        public static int progressText = 0x7f080187;
        public static int progressTranslate = 0x7f080188;
        public static int progress_loading = 0x7f08018b;
        public static int recycler_all_pdfs = 0x7f08018f;
        public static int recycler_created_pdfs = 0x7f080190;
        public static int recycler_images = 0x7f080191;
        public static int recycler_scan_pdfs = 0x7f080192;
        public static int status_text = 0x7f0801d3;
        public static int tab_all_pdfs = 0x7f0801da;
        public static int tab_created_pdfs = 0x7f0801db;
        public static int textLanguage = 0x7f0801ec;
        public static int textMargin = 0x7f0801ed;
        public static int textPageSize = 0x7f0801ee;
        public static int textTheme = 0x7f0801f2;
        public static int theme = 0x7f0801fd;
        public static int titleName = 0x7f080201;
        public static int title_text = 0x7f080203;
        public static int toolbar = 0x7f080205;
        public static int view_pager = 0x7f080218;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_about = 0x7f0b001c;
        public static int activity_create_pdf = 0x7f0b001d;
        public static int activity_main = 0x7f0b001e;
        public static int activity_scan_pdf = 0x7f0b001f;
        public static int activity_setting = 0x7f0b0020;
        public static int bottom_sheet_drawer = 0x7f0b0021;
        public static int content_main = 0x7f0b0022;
        public static int error_dialogs = 0x7f0b0034;
        public static int fragment_all_pdfs = 0x7f0b0035;
        public static int fragment_created_pdfs = 0x7f0b0036;
        public static int item_image_preview = 0x7f0b0039;
        public static int item_pdf_file = 0x7f0b003a;
        public static int progress_bar = 0x7f0b0074;
        public static int sucsess_dialogs = 0x7f0b007b;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu_create_pdf = 0x7f0d0000;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_round = 0x7f0e0001;

        private mipmap() {
        }
    }

    public static final class string {
        public static int about = 0x7f10001b;
        public static int about_description = 0x7f10001c;
        public static int about_features_list = 0x7f10001d;
        public static int about_features_title = 0x7f10001e;
        public static int about_title = 0x7f10001f;
        public static int about_version = 0x7f100020;
        public static int add_file = 0x7f100021;
        public static int add_image = 0x7f100022;
        public static int all_pdfs = 0x7f100023;
        public static int app_name = 0x7f100025;
        public static int back_arrow = 0x7f100027;
        public static int camera = 0x7f100035;
        public static int cancel = 0x7f100036;
        public static int cannot_copy_path = 0x7f100037;
        public static int cannot_open_pdf = 0x7f100038;
        public static int cannot_share_pdf = 0x7f100039;
        public static int convert_to_pdf = 0x7f10003e;
        public static int create_pdf = 0x7f10003f;
        public static int created_pdfs = 0x7f100040;
        public static int date_sample = 0x7f100041;
        public static int delete = 0x7f100042;
        public static int delete_confirmation = 0x7f100043;
        public static int delete_failed = 0x7f100044;
        public static int delete_pdf = 0x7f100045;
        public static int deleted = 0x7f100046;
        public static int document_pdf = 0x7f100047;
        public static int dot_separator = 0x7f100048;
        public static int error_message = 0x7f10004b;
        public static int file_path_copied = 0x7f10004f;
        public static int file_size_sample = 0x7f100050;
        public static int filter = 0x7f100051;
        public static int generating_pdf = 0x7f100052;
        public static int grant_storage_access = 0x7f100053;
        public static int image_select = 0x7f100056;
        public static int language_english = 0x7f100058;
        public static int language_settings = 0x7f100059;
        public static int menu = 0x7f100080;
        public static int menu_all_pdfs = 0x7f100081;
        public static int menu_created_pdfs = 0x7f100082;
        public static int menu_options = 0x7f100083;
        public static int no = 0x7f1000c2;
        public static int no_created_pdfs = 0x7f1000c3;
        public static int no_pdf_viewer = 0x7f1000c4;
        public static int no_pdfs_found = 0x7f1000c5;
        public static int ok = 0x7f1000c6;
        public static int open = 0x7f1000c7;
        public static int open_file_location = 0x7f1000c8;
        public static int options = 0x7f1000c9;
        public static int page_margin_settings = 0x7f1000ca;
        public static int page_size_settings = 0x7f1000cb;
        public static int permission_denied = 0x7f1000d1;
        public static int refresh = 0x7f1000d2;
        public static int rename = 0x7f1000d3;
        public static int rename_failed = 0x7f1000d4;
        public static int rename_pdf = 0x7f1000d5;
        public static int renamed = 0x7f1000d6;
        public static int return_home = 0x7f1000d7;
        public static int scan_pdf = 0x7f1000d8;
        public static int setting = 0x7f1000dd;
        public static int settings = 0x7f1000de;
        public static int share = 0x7f1000df;
        public static int share_pdf = 0x7f1000e0;
        public static int sort_by = 0x7f1000e3;
        public static int storage_access_required = 0x7f1000e5;
        public static int success_message = 0x7f1000e6;
        public static int theme_light = 0x7f1000e7;
        public static int theme_settings = 0x7f1000e8;
        public static int todo = 0x7f1000e9;
        public static int view_options = 0x7f1000ea;
        public static int yes = 0x7f1000eb;

        private string() {
        }
    }

    public static final class style {
        public static int TabTextAppearance = 0x7f110193;
        public static int Theme_ImagesToPdfConverterKotlin = 0x7f110228;
        public static int Win95Button = 0x7f11045d;
        public static int Win95Dialog = 0x7f11045e;
        public static int Win95EditText = 0x7f11045f;
        public static int Win95PopupMenu = 0x7f110460;
        public static int Win95Spinner = 0x7f110461;

        private style() {
        }
    }

    public static final class xml {
        public static int provider_paths = 0x7f130000;

        private xml() {
        }
    }
}
