package alex.stanovskih.citymaster;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int ic_launcher_background = 2131034206;
        public static int white = 2131034855;

        private color() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_CityMaster = 2131820633;
        public static int Theme_CityMaster = 2131821090;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int provider_paths = 2131951618;

        private xml() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165322;
        public static int ic_launcher_foreground = 2131165323;
        public static int rounded_corners_background = 2131165404;
        public static int spinner_border = 2131165405;

        private drawable() {
        }
    }

    public static final class layout {
        public static int activity_add_order = 2131427356;
        public static int activity_check_list = 2131427357;
        public static int activity_edit_order = 2131427358;
        public static int activity_main = 2131427359;
        public static int activity_order = 2131427360;
        public static int activity_photo = 2131427361;
        public static int activity_reading = 2131427362;
        public static int activity_sign = 2131427363;
        public static int checklist_item = 2131427364;
        public static int login = 2131427381;
        public static int order_item = 2131427439;
        public static int photo_item = 2131427440;
        public static int reading_item = 2131427441;

        private layout() {
        }
    }

    public static final class menu {
        public static int main_menu = 2131558400;
        public static int menu_sign = 2131558401;
        public static int order_menu = 2131558402;
        public static int photo_menu = 2131558403;
        public static int readings_menu = 2131558404;

        private menu() {
        }
    }

    public static final class id {
        public static int bAddOrderSave = 2131230807;
        public static int bClearPlanDate = 2131230808;
        public static int bEditOrder = 2131230809;
        public static int bOrderActivitySave = 2131230810;
        public static int bPhotoActivityAddComment = 2131230811;
        public static int eAddOrderCitizen = 2131230891;
        public static int eAddOrderDescription = 2131230892;
        public static int eAddOrderFlat = 2131230893;
        public static int eAddOrderHouse = 2131230894;
        public static int eAddOrderPhone = 2131230895;
        public static int eAddOrderPlanDate = 2131230896;
        public static int eAddOrderStreet = 2131230897;
        public static int eAddOrderWorkSystem = 2131230898;
        public static int eFilterPlanDate = 2131230899;
        public static int eLogin = 2131230900;
        public static int eReadingNew1 = 2131230901;
        public static int eReadingNew2 = 2131230902;
        public static int eServer = 2131230903;
        public static int etOrderActivityFactDescription = 2131230916;
        public static int ibCheckListPhoto = 2131230951;
        public static int ibDropDown = 2131230952;
        public static int ivAddOrder = 2131230967;
        public static int ivOrderPhotoCount = 2131230968;
        public static int ivPhoto = 2131230969;
        public static int ivPointSended = 2131230970;
        public static int ivPointStatus = 2131230971;
        public static int llFilterPanel = 2131230984;
        public static int loOrderActivitySave = 2131230985;
        public static int lvCheckList = 2131230986;
        public static int lvOrders = 2131230987;
        public static int lvPhotos = 2131230988;
        public static int lvReading = 2131230989;
        public static int main = 2131230991;
        public static int miAddOrder = 2131231018;
        public static int miAddReadings = 2131231019;
        public static int miAuth = 2131231020;
        public static int miFilter = 2131231021;
        public static int miOpenCheckListActivity = 2131231022;
        public static int miOpenFotoActivity = 2131231023;
        public static int miOpenReadings = 2131231024;
        public static int miOpenSign = 2131231025;
        public static int miPhotoFromCamera = 2131231026;
        public static int miPhotoFromGallery = 2131231027;
        public static int miRefreshOrders = 2131231028;
        public static int miSaveSign = 2131231029;
        public static int refresh_dict1 = 2131231121;
        public static int swOrderActivityCompleted = 2131231191;
        public static int textView = 2131231213;
        public static int textView2 = 2131231214;
        public static int textView3 = 2131231215;
        public static int textView5 = 2131231216;
        public static int tvAddress = 2131231242;
        public static int tvCheckListValue = 2131231243;
        public static int tvChecklistName = 2131231244;
        public static int tvDescription = 2131231245;
        public static int tvEmployeeText = 2131231246;
        public static int tvOrderActivityAddress = 2131231247;
        public static int tvOrderActivityCitizen = 2131231248;
        public static int tvOrderActivityDescr = 2131231249;
        public static int tvOrderActivityNumber = 2131231250;
        public static int tvOrderActivityPhone = 2131231251;
        public static int tvOrderActivityPlanDate = 2131231252;
        public static int tvOrderId = 2131231253;
        public static int tvOrderPhotoCount = 2131231254;
        public static int tvOrdersDates = 2131231255;
        public static int tvPhotoActivityCheckListName = 2131231256;
        public static int tvPhotoComment = 2131231257;
        public static int tvPhotoFileName = 2131231258;
        public static int tvReadingModel = 2131231259;
        public static int tvReadingNumber = 2131231260;
        public static int tvReadingPeriod = 2131231261;
        public static int tvReadingResource = 2131231262;
        public static int tvReadingValue1 = 2131231263;
        public static int tvReadingValue2 = 2131231264;
        public static int tvStatus = 2131231265;
        public static int webview = 2131231280;

        private id() {
        }
    }
}
