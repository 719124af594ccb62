package com.zenrarix.cj910806.jw31;

public final class R {
    public static final class attr {
        /**  圆的半径 
         */
        public static final int radius=0x7f010000;
        /**  进度画笔宽度 
         */
        public static final int strokeWidth=0x7f010001;
        /**  圆的颜色 
         */
        public static final int circleColor=0x7f010002;
        /**  圆环的颜色 
         */
        public static final int ringColor=0x7f010003;
    }
    public static final class color {
        public static final int circle_color=0x7f040003;
        public static final int header_bg_common=0x7f040001;
        public static final int ring_color=0x7f040004;
        public static final int title_txt_color=0x7f040002;
        public static final int white=0x7f040000;
    }
    public static final class dimen {
        /**  Default screen margins, per the Android Design guidelines. 
         */
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int btn1=0x7f020001;
        public static final int btn2=0x7f020002;
        public static final int btn_down=0x7f020003;
        public static final int btn_up=0x7f020004;
        public static final int dagou1=0x7f020005;
        public static final int dagou2=0x7f020006;
        public static final int fanhui=0x7f020007;
        public static final int fanhui1=0x7f020008;
        public static final int houtui=0x7f020009;
        public static final int houtui1=0x7f02000a;
        public static final int ic_launcher=0x7f02000b;
        public static final int icon_1=0x7f02000c;
        public static final int jiesuo=0x7f02000d;
        public static final int jineng5=0x7f02000e;
        public static final int jineng6=0x7f02000f;
        public static final int loading=0x7f020010;
        public static final int qianjin=0x7f020011;
        public static final int qianjin1=0x7f020012;
        public static final int shuaxin=0x7f020013;
        public static final int shuaxin1=0x7f020014;
        public static final int tubiao=0x7f020015;
    }
    public static final class id {
        public static final int action_settings=0x7f090016;
        public static final int bbs=0x7f090002;
        public static final int biaoxian=0x7f090007;
        public static final int biaoxian1=0x7f090008;
        public static final int chaoji=0x7f09000d;
        public static final int chaoji1=0x7f09000e;
        public static final int chongci=0x7f090009;
        public static final int chongci1=0x7f09000a;
        public static final int fanhui=0x7f090013;
        public static final int gongju=0x7f090003;
        public static final int gongjubtn=0x7f090006;
        public static final int gonglv=0x7f090001;
        public static final int houtui=0x7f090010;
        public static final int jifen=0x7f090005;
        public static final int jineng=0x7f090004;
        public static final int juren=0x7f09000b;
        public static final int juren1=0x7f09000c;
        public static final int progress=0x7f090015;
        public static final int qianjin=0x7f090011;
        public static final int qidong=0x7f09000f;
        public static final int shuaxin=0x7f090012;
        public static final int start=0x7f090000;
        public static final int webview=0x7f090014;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int gongju_layout=0x7f030001;
        public static final int gonglv_layout=0x7f030002;
        public static final int splash=0x7f030003;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int bbs=0x7f060008;
        public static final int biaoti=0x7f06000e;
        public static final int biaoxian=0x7f06000a;
        public static final int chaoji=0x7f06000d;
        public static final int chongci=0x7f06000b;
        public static final int gongju=0x7f060009;
        public static final int gonglv=0x7f060007;
        public static final int hello_world=0x7f060002;
        public static final int jifen=0x7f060003;
        public static final int juren=0x7f06000c;
        public static final int qidong=0x7f060006;
        public static final int shuoming=0x7f060004;
        public static final int start=0x7f060005;
    }
    public static final class style {
        /**  
    
            Base application theme, dependent on API level. This theme is replaced
            by AppBaseTheme from res/values-vXX/styles.xml on newer devices.
         
    
            Application theme.
         
    
           All customizations that are NOT specific to a particular API-level can go here. 
         */
        public static final int AppBaseTheme=0x7f070000;
        /**  
            Base application theme for API 11+. This theme completely replaces
            AppBaseTheme from res/values/styles.xml on API 11+ devices.
    
    
            All customizations that are NOT specific to a particular API-level can go here. 
         */
        public static final int AppTheme=0x7f070001;
        public static final int fillx=0x7f070002;
        public static final int fillxy=0x7f070003;
        public static final int average_in_y=0x7f070004;
        public static final int menu_text = 0x7f070005;
    }
    public static final class styleable {
        /** Attributes that can be used with a TasksCompletedView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #TasksCompletedView_circleColor com.zenrarix.cj910806.jw31:circleColor}</code></td><td>  圆的颜色 </td></tr>
           <tr><td><code>{@link #TasksCompletedView_radius com.zenrarix.cj910806.jw31:radius}</code></td><td>  圆的半径 </td></tr>
           <tr><td><code>{@link #TasksCompletedView_ringColor com.zenrarix.cj910806.jw31:ringColor}</code></td><td>  圆环的颜色 </td></tr>
           <tr><td><code>{@link #TasksCompletedView_strokeWidth com.zenrarix.cj910806.jw31:strokeWidth}</code></td><td>  进度画笔宽度 </td></tr>
           </table>
           @see #TasksCompletedView_circleColor
           @see #TasksCompletedView_radius
           @see #TasksCompletedView_ringColor
           @see #TasksCompletedView_strokeWidth
         */
        public static final int[] TasksCompletedView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        /**
          <p>This symbol is the offset where the {@link com.zenrarix.cj910806.jw31.R.attr#circleColor}
          attribute's value can be found in the {@link #TasksCompletedView} array.


          <p>May be a color value, in the form of <code>"#<i>rgb</i>"</code>,
          <code>"#<i>argb</i>"</code>, <code>"#<i>rrggbb</i>"</code>, or
          <code>"#<i>aarrggbb</i>"</code>.
          <p>This is a private symbol.
          @attr name com.zenrarix.cj910806.jw31:circleColor
        */
        public static final int TasksCompletedView_circleColor = 2;
        /**
          <p>This symbol is the offset where the {@link com.zenrarix.cj910806.jw31.R.attr#radius}
          attribute's value can be found in the {@link #TasksCompletedView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as <code>"14.5sp"</code>.
          Available units are: px (pixels), dp (density-independent pixels),
          sp (scaled pixels based on preferred font size), in (inches), and
          mm (millimeters).
          <p>This is a private symbol.
          @attr name com.zenrarix.cj910806.jw31:radius
        */
        public static final int TasksCompletedView_radius = 0;
        /**
          <p>This symbol is the offset where the {@link com.zenrarix.cj910806.jw31.R.attr#ringColor}
          attribute's value can be found in the {@link #TasksCompletedView} array.


          <p>May be a color value, in the form of <code>"#<i>rgb</i>"</code>,
          <code>"#<i>argb</i>"</code>, <code>"#<i>rrggbb</i>"</code>, or
          <code>"#<i>aarrggbb</i>"</code>.
          <p>This is a private symbol.
          @attr name com.zenrarix.cj910806.jw31:ringColor
        */
        public static final int TasksCompletedView_ringColor = 3;
        /**
          <p>This symbol is the offset where the {@link com.zenrarix.cj910806.jw31.R.attr#strokeWidth}
          attribute's value can be found in the {@link #TasksCompletedView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as <code>"14.5sp"</code>.
          Available units are: px (pixels), dp (density-independent pixels),
          sp (scaled pixels based on preferred font size), in (inches), and
          mm (millimeters).
          <p>This is a private symbol.
          @attr name com.zenrarix.cj910806.jw31:strokeWidth
        */
        public static final int TasksCompletedView_strokeWidth = 1;
    }
}
