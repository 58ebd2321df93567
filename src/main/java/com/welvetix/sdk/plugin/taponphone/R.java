package com.welvetix.sdk.plugin.taponphone;

public final class R {
  private R() {}

  public static final class anim {
    public static final int check_animation = 0x7f01001e;

    public static final int zoop_taponphone_fade_in = 0x7f010034;

    public static final int zoop_taponphone_fade_out = 0x7f010035;

    private anim() {}
  }

  public static final class attr {
    public static final int autoPlay = 0x7f03003e;

    public static final int cardBrand = 0x7f03008c;

    public static final int delay = 0x7f030125;

    public static final int playOnCardBrandChanges = 0x7f0302cf;

    public static final int primaryColor = 0x7f0302d8;

    public static final int secondaryColor = 0x7f030310;

    public static final int shortAnimation = 0x7f03031a;

    public static final int soundEffectEnabled = 0x7f030329;

    public static final int vibrateEnabled = 0x7f0303e3;

    private attr() {}
  }

  public static final class color {
    public static final int dark_blue = 0x7f050055;

    public static final int primary = 0x7f05012d;

    public static final int primary_dark = 0x7f05012e;

    public static final int visa_blue = 0x7f050177;

    public static final int visa_gold = 0x7f050178;

    public static final int visa_gold_light = 0x7f050179;

    public static final int white = 0x7f05017b;

    public static final int zoop_primary = 0x7f05017f;

    public static final int zoop_secondary = 0x7f050180;

    public static final int ztop_backgroundColor = 0x7f050181;

    public static final int ztop_footerBackgroundColor = 0x7f050182;

    private color() {}
  }

  public static final class dimen {
    public static final int activity_horizontal_margin = 0x7f060052;

    public static final int activity_vertical_margin = 0x7f060053;

    public static final int ztop_amount_and_paymentType_spacing = 0x7f060163;

    public static final int ztop_amount_text_size = 0x7f060164;

    public static final int ztop_animation_and_status_spacing = 0x7f060165;

    public static final int ztop_cancel_button_size = 0x7f060166;

    public static final int ztop_circular_progress_size = 0x7f060167;

    public static final int ztop_circular_progress_thickness = 0x7f060168;

    public static final int ztop_code_and_message_spacing = 0x7f060169;

    public static final int ztop_footer_padding_bottom = 0x7f06016a;

    public static final int ztop_header_horizontal_margin = 0x7f06016b;

    public static final int ztop_header_top_margin = 0x7f06016c;

    public static final int ztop_image_size = 0x7f06016d;

    public static final int ztop_logo_size = 0x7f06016e;

    public static final int ztop_paymentType_and_brands_spacing = 0x7f06016f;

    public static final int ztop_payment_type_text_size = 0x7f060170;

    public static final int ztop_status_subtitle_text_size = 0x7f060171;

    public static final int ztop_status_text_size = 0x7f060172;

    private dimen() {}
  }

  public static final class drawable {
    public static final int animated_check_mark_dark_blue = 0x7f070057;

    public static final int animated_check_mark_white = 0x7f070058;

    public static final int check_mark_dark_blue = 0x7f070065;

    public static final int check_mark_white = 0x7f070066;

    public static final int gradient_blue = 0x7f070082;

    public static final int gradient_orange = 0x7f070083;

    public static final int visa_logo_dark_blue = 0x7f0700d9;

    public static final int visa_logo_white = 0x7f0700da;

    public static final int ztop_card_brands = 0x7f0700db;

    public static final int ztop_footer_background = 0x7f0700dc;

    public static final int ztop_go_back_24 = 0x7f0700dd;

    public static final int ztop_round_cancel_24 = 0x7f0700de;

    public static final int ztop_round_cancel_red_24 = 0x7f0700df;

    private drawable() {}
  }

  public static final class id {
    public static final int AmericanExpress = 0x7f090001;

    public static final int ChinaUnionPay = 0x7f090005;

    public static final int Discover = 0x7f090006;

    public static final int JCB = 0x7f090008;

    public static final int MasterCard = 0x7f09000a;

    public static final int Unknown = 0x7f090013;

    public static final int Visa = 0x7f090014;

    public static final int bottom_flag = 0x7f090071;

    public static final int bottom_flag_constrained = 0x7f090072;

    public static final int bottom_flag_constrained_small = 0x7f090073;

    public static final int center = 0x7f090083;

    public static final int checkmark = 0x7f09008d;

    public static final int container = 0x7f090099;

    public static final int hide_mask = 0x7f0900f0;

    public static final int left_overlay = 0x7f090113;

    public static final int logo_reveal_masks = 0x7f09011b;

    public static final int right_overlay = 0x7f090175;

    public static final int sensoryBranding = 0x7f09019b;

    public static final int top_flag = 0x7f0901ee;

    public static final int top_flag_constrained = 0x7f0901ef;

    public static final int top_flag_constrained_small = 0x7f0901f0;

    public static final int visa_logo = 0x7f09020d;

    public static final int zTop_LottieAnimation = 0x7f09021f;

    public static final int z_image = 0x7f090220;

    public static final int ztop_cancelButton = 0x7f090221;

    public static final int ztop_go_back_image = 0x7f090222;

    public static final int ztop_imageViewLogo = 0x7f090223;

    public static final int ztop_layoutFooter = 0x7f090224;

    public static final int ztop_layoutRoot = 0x7f090225;

    public static final int ztop_textViewAmount = 0x7f090226;

    public static final int ztop_textViewPaymentType = 0x7f090227;

    public static final int ztop_textViewStatus = 0x7f090228;

    public static final int ztop_textViewStatus_subtitle = 0x7f090229;

    public static final int ztop_text_view_code = 0x7f09022a;

    public static final int ztop_text_view_message = 0x7f09022b;

    private id() {}
  }

  public static final class layout {
    public static final int activity_payment_error = 0x7f0c001c;

    public static final int activity_sensory_branding = 0x7f0c001d;

    public static final int activity_tap_on_phone = 0x7f0c001e;

    public static final int sensory_branding = 0x7f0c0061;

    private layout() {}
  }

  public static final class raw {
    public static final int card_animation = 0x7f100015;

    public static final int elo_animation_black = 0x7f100016;

    public static final int elo_animation_white = 0x7f100017;

    public static final int emv_config_prod = 0x7f100018;

    public static final int emv_config_stagging = 0x7f100019;

    public static final int loading_success_fail = 0x7f10001c;

    public static final int visa_sound = 0x7f100032;

    private raw() {}
  }

  public static final class string {
    public static final int code_error_image_description = 0x7f110046;

    public static final int go_back_description = 0x7f110068;

    public static final int ztop_label_credit = 0x7f1100c0;

    public static final int ztop_label_debit = 0x7f1100c1;

    public static final int ztop_label_installments = 0x7f1100c2;

    public static final int ztop_payment_code_error = 0x7f1100c3;

    public static final int ztop_payment_message_error = 0x7f1100c4;

    public static final int ztop_status_waiting = 0x7f1100c5;

    private string() {}
  }

  public static final class style {
    public static final int Theme_ztop_TapOnPhone = 0x7f1201d9;

    private style() {}
  }

  public static final class styleable {
    public static final int SensoryBranding_autoPlay = 0x00000000;

    public static final int SensoryBranding_cardBrand = 0x00000001;

    public static final int SensoryBranding_delay = 0x00000002;

    public static final int SensoryBranding_playOnCardBrandChanges = 0x00000003;

    public static final int SensoryBranding_primaryColor = 0x00000004;

    public static final int SensoryBranding_secondaryColor = 0x00000005;

    public static final int SensoryBranding_shortAnimation = 0x00000006;

    public static final int SensoryBranding_soundEffectEnabled = 0x00000007;

    public static final int SensoryBranding_vibrateEnabled = 0x00000008;

    public static final int[] SensoryBranding = {
      0x7f03003e, 0x7f03008c, 0x7f030125, 0x7f0302cf,
      0x7f0302d8, 0x7f030310, 0x7f03031a, 0x7f030329,
      0x7f0303e3
    };

    private styleable() {}
  }
}
