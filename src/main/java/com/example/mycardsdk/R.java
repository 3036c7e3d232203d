package com.example.mycardsdk;

public final class R {
    public static final class array {
        public static final int planets_array = 2131623936;
    }

    public static final class attr {
        public static final int leftText = 2130772304;
        public static final int middleText = 2130772305;
        public static final int rightText = 2130772306;
        public static final int values = 2130772307;
    }

    public static final class color {
        public static final int red = 2131296418;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099784;
        public static final int activity_vertical_margin = 2131099785;
    }

    public static final class drawable {
        public static final int button_not_pressed = 2130837574;
        public static final int button_pressed = 2130837575;
        public static final int button_section_shape = 2130837576;
        public static final int button_states = 2130837577;
        public static final int ic_launcher = 2130837671;
    }

    public static final class id {
        public static final int mstb_button_view = 2131165544;
    }

    public static final class layout {
        public static final int activity_main = 2130903065;
        public static final int view_center_toggle_button = 2130903159;
        public static final int view_left_toggle_button = 2130903160;
        public static final int view_multi_state_toggle_button = 2130903161;
        public static final int view_right_toggle_button = 2130903162;
        public static final int view_single_toggle_button = 2130903163;
    }

    public static final class menu {
        public static final int main = 2131689473;
    }

    public static final class string {
        public static final int Amount_HINT = 2131427470;
        public static final int Currency_HINT = 2131427458;
        public static final int FacServiceId_HINT = 2131427460;
        public static final int ItemCode_HINT = 2131427465;
        public static final int Key_HINT = 2131427468;
        public static final int PaymentType_HINT = 2131427467;
        public static final int ProductName_HINT = 2131427463;
        public static final int amount = 2131427469;
        public static final int app_name = 2131427452;
        public static final int currency = 2131427457;
        public static final int customerId = 2131427456;
        public static final int facServiceId = 2131427459;
        public static final int facTradeSeq = 2131427461;
        public static final int itemCode = 2131427464;
        public static final int options = 2131427454;
        public static final int paybtn = 2131427472;
        public static final int paymentType = 2131427466;
        public static final int productName = 2131427462;
        public static final int purc_Title = 2131427471;
        public static final int sandBoxMode = 2131427455;
        public static final int title = 2131427453;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131493211;
        public static final int AppTheme = 2131493212;
        public static final int BlackNormalText = 2131493216;
        public static final int WhiteBoldText = 2131493215;
        public static final int inputview_edittext_style = 2131493214;
        public static final int textview_style = 2131493213;
    }

    public static final class styleable {
        public static final int[] MultiStateToggleButton = { 2130772307 };
        public static final int MultiStateToggleButton_values = 0;
        public static final int[] ThreeStateToggleButton = { 2130772304, 2130772305, 2130772306 };
        public static final int ThreeStateToggleButton_leftText = 0;
        public static final int ThreeStateToggleButton_middleText = 1;
        public static final int ThreeStateToggleButton_rightText = 2;
    }
}
