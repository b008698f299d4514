package com.nordanex.ifmapper;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int labelPosition = 0x7f010000;
        public static final int showText = 0x7f010001;
    }

    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 0x7f020000;
        public static final int activity_vertical_margin = 0x7f020001;
    }

    public static final class drawable {
        private drawable() {}

        public static final int add = 0x7f030000;
        public static final int add_button = 0x7f030001;
        public static final int add_selected = 0x7f030002;
        public static final int blank = 0x7f030003;
        public static final int centre = 0x7f030004;
        public static final int choosemap = 0x7f030005;
        public static final int del = 0x7f030006;
        public static final int del_button = 0x7f030007;
        public static final int del_selected = 0x7f030008;
        public static final int ic_launcher = 0x7f030009;
        public static final int link_dash = 0x7f03000a;
        public static final int link_dash_selected = 0x7f03000b;
        public static final int link_dashed = 0x7f03000c;
        public static final int link_dashed_button = 0x7f03000d;
        public static final int link_dashed_selected = 0x7f03000e;
        public static final int link_double = 0x7f03000f;
        public static final int link_double_button = 0x7f030010;
        public static final int link_double_selected = 0x7f030011;
        public static final int link_normal = 0x7f030012;
        public static final int link_normal_button = 0x7f030013;
        public static final int link_normal_selected = 0x7f030014;
        public static final int unlink = 0x7f030015;
        public static final int unlink_button = 0x7f030016;
        public static final int unlink_selected = 0x7f030017;
    }

    public static final class id {
        private id() {}

        public static final int TextView01 = 0x7f040000;
        public static final int TextView02 = 0x7f040001;
        public static final int action_theme = 0x7f040002;
        public static final int buttonAddLocation = 0x7f040003;
        public static final int buttonCentre = 0x7f040004;
        public static final int buttonChooseMap = 0x7f040005;
        public static final int buttonDelLocation = 0x7f040006;
        public static final int buttonGroup = 0x7f040007;
        public static final int buttonLink = 0x7f040008;
        public static final int buttonUnlink = 0x7f040009;
        public static final int editTextLocationName = 0x7f04000a;
        public static final int editTextLocationNotes = 0x7f04000b;
        public static final int left = 0x7f04000c;
        public static final int locationInfo = 0x7f04000d;
        public static final int map_view = 0x7f04000e;
        public static final int right = 0x7f04000f;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_main = 0x7f050000;
        public static final int file_view = 0x7f050001;
    }

    public static final class menu {
        private menu() {}

        public static final int main = 0x7f060000;
    }

    public static final class string {
        private string() {}

        public static final int action_theme = 0x7f070000;
        public static final int app_name = 0x7f070001;
        public static final int centre = 0x7f070002;
        public static final int colour_default = 0x7f070003;
        public static final int colour_green = 0x7f070004;
        public static final int colour_inverse = 0x7f070005;
        public static final int colour_red = 0x7f070006;
        public static final int hello_world = 0x7f070007;
        public static final int popup_confirm_delete_msg = 0x7f070008;
        public static final int popup_confirm_delete_title = 0x7f070009;
        public static final int popup_no = 0x7f07000a;
        public static final int popup_ok = 0x7f07000b;
        public static final int popup_yes = 0x7f07000c;
    }

    public static final class style {
        private style() {}

        public static final int AppTheme = 0x7f080000;
    }

    public static final class styleable {
        private styleable() {}

        /** Attributes that can be used with a MapView.
           <p>Includes the following attributes:</p>
           <table>
            <colgroup align="left" />
            <colgroup align="left" />
            <tr><th>Attribute</th><th>Description</th></tr>
            <tr><td><code>{@link #MapView_labelPosition com.nordanex.ifmapper:labelPosition}</code></td><td></td></tr>
            <tr><td><code>{@link #MapView_showText com.nordanex.ifmapper:showText}</code></td><td></td></tr>
           </table>
           @see #MapView_labelPosition
           @see #MapView_showText
         */
        public static final int[] MapView = {
            0x7f010000, 0x7f010001
        };

        /**
          <p>This symbol is the offset where the {@link com.nordanex.ifmapper.R.attr#labelPosition}
          attribute's value can be found in the {@link #MapView} array.


          <p>May be an integer value, such as "<code>100</code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name com.nordanex.ifmapper:labelPosition
        */
        public static final int MapView_labelPosition = 0;

        /**
          <p>This symbol is the offset where the {@link com.nordanex.ifmapper.R.attr#showText}
          attribute's value can be found in the {@link #MapView} array.


          <p>May be a boolean value, such as "<code>true</code>" or
"<code>false</code>".
          <p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name com.nordanex.ifmapper:showText
        */
        public static final int MapView_showText = 1;
    }
}
