/*
 * Gathers this layer's generated resource ids into one holder, with a nested class per resource
 * kind: strings, layouts, view ids, drawables, colours, styles, the WsButton attributes and
 * integers. Every field is copied from the matching R field, so AppResources.Layout.dialog_choice
 * and R.layout.dialog_choice name the same resource. Nothing here is a value itself: each int is
 * an id that Resources, an inflater or findViewById turns into the real text, view or colour.
 */
package com.brivanix.kuaiya.ws.component;

/**
 * The resources of this layer (ws.component.R) under the names the Java code of the layer reads
 * them by, grouped by kind.
 */
public final class AppResources {

    /**
     * The class only holds constants, so the private constructor keeps it from being instantiated.
     */
    private AppResources() {
    }

    /** String resources. */
    public static final class StringRes {
        /**
         * Each int is a string id, not the text: read it through Context.getString or
         * TextView.setText(int). Renaming or deleting a string in the resource files breaks the
         * build at this line first, since each field refers to its R field by name.
         */
        public static final int comm_album_unknown = R.string.comm_album_unknown;
        public static final int comm_apk_installed = R.string.comm_apk_installed;
        public static final int comm_apk_old_version = R.string.comm_apk_old_version;
        public static final int comm_artist_unknown = R.string.comm_artist_unknown;
        public static final int comm_cancel = R.string.comm_cancel;
        public static final int comm_detail = R.string.comm_detail;
        public static final int comm_filenum_apk = R.string.comm_filenum_apk;
        public static final int comm_filenum_app = R.string.comm_filenum_app;
        public static final int comm_filenum_audio = R.string.comm_filenum_audio;
        public static final int comm_filenum_bigfile = R.string.comm_filenum_bigfile;
        public static final int comm_filenum_document = R.string.comm_filenum_document;
        public static final int comm_filenum_file = R.string.comm_filenum_file;
        public static final int comm_filenum_image = R.string.comm_filenum_image;
        public static final int comm_filenum_video = R.string.comm_filenum_video;
        public static final int comm_filenum_zip = R.string.comm_filenum_zip;
        public static final int comm_open = R.string.comm_open;
        public static final int comm_open_in_other_app = R.string.comm_open_in_other_app;
        public static final int comm_please_wait = R.string.comm_please_wait;
        public static final int comm_rename_has_file_with_same_name = R.string.comm_rename_has_file_with_same_name;
        public static final int comm_sure = R.string.comm_sure;
        public static final int comm_unzip_fail = R.string.comm_unzip_fail;
        public static final int comm_unzip_processing_percent = R.string.comm_unzip_processing_percent;
        public static final int comm_zip = R.string.comm_zip;
        public static final int comm_zip_fail = R.string.comm_zip_fail;
        public static final int comm_zip_file_name = R.string.comm_zip_file_name;
        public static final int comm_zip_processing_percent = R.string.comm_zip_processing_percent;
        public static final int comm_zip_storage_too_small = R.string.comm_zip_storage_too_small;
        public static final int detail_dialog_date = R.string.detail_dialog_date;
        public static final int detail_dialog_name = R.string.detail_dialog_name;
        public static final int detail_dialog_path = R.string.detail_dialog_path;
        public static final int detail_dialog_size = R.string.detail_dialog_size;
    }

    /** Layouts. */
    public static final class Layout {
        /**
         * Layout ids: setContentView or LayoutInflater.inflate turns one into a view tree, and a
         * getLayoutId override returns values like these.
         */
        public static final int dialog_base_wrapper = R.layout.dialog_base_wrapper;
        public static final int dialog_choice = R.layout.dialog_choice;
        public static final int fragment_listphoto = R.layout.fragment_listphoto;
        public static final int fragment_titletab = R.layout.fragment_titletab;
        public static final int fragment_wrapper = R.layout.fragment_wrapper;
        public static final int griditem_photo = R.layout.griditem_photo;
        public static final int view_wsbutton = R.layout.view_wsbutton;
    }

    /** View ids. */
    public static final class Id {
        /**
         * View ids for findViewById; an id only finds a view in a tree whose layout declares it,
         * otherwise the lookup returns null.
         */
        public static final int button_left = R.id.button_left;
        public static final int button_middle = R.id.button_middle;
        public static final int button_right = R.id.button_right;
        public static final int imageview = R.id.imageview;
        public static final int imageview_remove = R.id.imageview_remove;
        public static final int imageview_select = R.id.imageview_select;
        public static final int layout_buttons = R.id.layout_buttons;
        public static final int layout_middle = R.id.layout_middle;
        public static final int layout_preview = R.id.layout_preview;
        public static final int layout_root = R.id.layout_root;
        public static final int layout_select = R.id.layout_select;
        public static final int recyclerview = R.id.recyclerview;
        public static final int textview_giftag = R.id.textview_giftag;
        public static final int textview_num = R.id.textview_num;
        public static final int textview_title = R.id.textview_title;
        public static final int titletabview = R.id.titletabview;
        public static final int view_cover = R.id.view_cover;
        public static final int view_line1 = R.id.view_line1;
        public static final int view_line2 = R.id.view_line2;
        public static final int view_line3 = R.id.view_line3;
        public static final int view_line4 = R.id.view_line4;
    }

    /** Drawables. */
    public static final class DrawableIds {
        /**
         * Drawable ids for setImageResource, setBackgroundResource or ContextCompat.getDrawable;
         * the left, middle, right and single dialog button backgrounds come in plain, blue and red
         * variants, one set per button position.
         */
        public static final int comm_card_single_normal = R.drawable.comm_card_single_normal;
        public static final int dialog_button_left_bg = R.drawable.dialog_button_left_bg;
        public static final int dialog_button_left_blue_bg = R.drawable.dialog_button_left_blue_bg;
        public static final int dialog_button_left_red_bg = R.drawable.dialog_button_left_red_bg;
        public static final int dialog_button_middle_bg = R.drawable.dialog_button_middle_bg;
        public static final int dialog_button_middle_blue_bg = R.drawable.dialog_button_middle_blue_bg;
        public static final int dialog_button_middle_red_bg = R.drawable.dialog_button_middle_red_bg;
        public static final int dialog_button_right_bg = R.drawable.dialog_button_right_bg;
        public static final int dialog_button_right_blue_bg = R.drawable.dialog_button_right_blue_bg;
        public static final int dialog_button_right_red_bg = R.drawable.dialog_button_right_red_bg;
        public static final int dialog_button_single_bg = R.drawable.dialog_button_single_bg;
        public static final int dialog_button_single_blue_bg = R.drawable.dialog_button_single_blue_bg;
        public static final int dialog_button_single_red_bg = R.drawable.dialog_button_single_red_bg;
        public static final int divider_recyclerview_black200 = R.drawable.divider_recyclerview_black200;
        public static final int ic_comm_doc_other = R.drawable.ic_comm_doc_other;
        public static final int ic_comm_doc_txt = R.drawable.ic_comm_doc_txt;
        public static final int vc_comm_remove = R.drawable.vc_comm_remove;
        public static final int vc_doc_pdf = R.drawable.vc_doc_pdf;
        public static final int vc_doc_ppt = R.drawable.vc_doc_ppt;
        public static final int vc_doc_word = R.drawable.vc_doc_word;
        public static final int vc_doc_xls = R.drawable.vc_doc_xls;
        public static final int vc_file_apk = R.drawable.vc_file_apk;
        public static final int vc_file_audio = R.drawable.vc_file_audio;
        public static final int vc_file_folder = R.drawable.vc_file_folder;
        public static final int vc_file_image = R.drawable.vc_file_image;
        public static final int vc_file_video = R.drawable.vc_file_video;
        public static final int vc_file_zip = R.drawable.vc_file_zip;
    }

    /** Colour resources. */
    public static final class ColorRes {
        /**
         * Colour ids, not ARGB values: pass them through a lookup such as ResourcesUtil.getColor,
         * as BaseActivity does for the status bar, before using them as a colour; the id itself
         * used where a colour int is expected paints a wrong colour without any error.
         */
        public static final int dialog_button_textcolor = R.color.dialog_button_textcolor;
        public static final int dialog_button_textcolor_blue = R.color.dialog_button_textcolor_blue;
        public static final int dialog_button_textcolor_press_blue = R.color.dialog_button_textcolor_press_blue;
        public static final int dialog_button_textcolor_red = R.color.dialog_button_textcolor_red;
    }

    /** Colour resources. */
    public static final class ColorIds {
        /**
         * Also R.color ids, kept in a class of their own, so a caller looks for white here and not
         * in ColorRes.
         */
        public static final int white = R.color.white;
    }

    /** Colour resources. */
    public static final class Color {
        /**
         * Another R.color holder; in code that imports android.graphics.Color, this class has to
         * be written as AppResources.Color to avoid the name clash.
         */
        public static final int black_800 = R.color.black_800;
    }

    /** Styles (dialog theme and window animations). */
    public static final class StyleRes {
        /**
         * Style ids: Theme_BaseDialog is a theme id for a dialog, menudialog_anim an id for
         * Window.setWindowAnimations.
         */
        public static final int Theme_BaseDialog = R.style.Theme_BaseDialog;
        public static final int menudialog_anim = R.style.menudialog_anim;
    }

    /** The attributes of WsButton. */
    public static final class Styleable {
        /**
         * WsButton is the attribute array handed to obtainStyledAttributes; each WsButton_ field
         * below is an index into the TypedArray that call returns, not a resource id.
         */
        public static final int[] WsButton = R.styleable.WsButton;
        /**
         * The indexes follow the order of the generated array, so they only stay right while they
         * are taken from R together with the array above.
         */
        public static final int WsButton_wsbutton_bg = R.styleable.WsButton_wsbutton_bg;
        public static final int WsButton_wsbutton_padding_horizontal = R.styleable.WsButton_wsbutton_padding_horizontal;
        public static final int WsButton_wsbutton_text = R.styleable.WsButton_wsbutton_text;
        public static final int WsButton_wsbutton_textcolor = R.styleable.WsButton_wsbutton_textcolor;
        public static final int WsButton_wsbutton_textsize = R.styleable.WsButton_wsbutton_textsize;
    }

    /** Integer resources. */
    public static final class Integers {
        /**
         * The id of an integer resource; Resources.getInteger gives the number itself, and code
         * that uses this field directly as a count or duration gets the id, not that number.
         */
        public static final int activity_anim_normal = R.integer.activity_anim_normal;
    }
}
