/*
 * Builds and configures wheel pickers from the pickerview library: a single-column list picker, a
 * date and time picker, and a three-level province, city and area picker fed from the bundled
 * city.json asset. Each address picker first runs initJsonData. That method reads the asset,
 * parses it with Gson into options1Items, and derives the parallel name lists options2Items and
 * options3Items that the wheels display. The selection callbacks then index back into
 * options1Items to hand beans to the caller. Listeners live in static fields that each show call
 * overwrites, so only the latest caller's listener receives selections.
 */
package com.evbetor.baselib.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.evbetor.baselib.R;
import com.evbetor.baselib.bean.JsonBean;
import com.evbetor.driver.common.manager.AppManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * description：选择器
 */
public class PickerUtil {

    //时间选择器
    private static TimePickerView pvTime;
    /**
     * Holds the last single-column picker built by showOptionPicker and is replaced on every call.
     */
    private static OptionsPickerView optionsPickerView;

    /**
     * These listeners are shared by every caller. Each show method or setter replaces the previous
     * one, and each callback checks for null before using it.
     */
    private static OptionPickrtLinstener optionPickrtLinstener;
    private static AddressPickerLinstener addressPickerLinstener;
    private static DateTimePickerLinstener dateTimePickerLinstener;

    /**
     * options1Items holds the parsed province beans; the next two lists are index-aligned with it.
     * Entry i of options2Items lists the city names of province i, and entry i of options3Items
     * holds, for each of those cities, its list of area names.
     */
    private static ArrayList<JsonBean> options1Items = new ArrayList<>();
    private static ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private static ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;

    private static Thread thread;

    private static boolean isLoaded = false;

    private Context context;

    private static String addressStr = "";

    /**
     * Swapping the listener while a picker is open takes effect, because the selection callback
     * reads this static field at selection time instead of capturing it.
     */
    public static void setOptionPickrtLinstener(OptionPickrtLinstener optionPickrtLinstener) {
        PickerUtil.optionPickrtLinstener = optionPickrtLinstener;
    }

    public static void setAddressPickerLinstener(AddressPickerLinstener addressPickerLinstener) {
        PickerUtil.addressPickerLinstener = addressPickerLinstener;
    }

    /**
     * Only stores the context; every picker method is static and takes its own context.
     */
    public PickerUtil(Context context) {
        this.context = context;
    }

    /**
     * The one-area form is called by the picker opened without defaults, and the four-argument
     * form by the picker opened at a given area code.
     */
    public interface AddressPickerLinstener {
        void onAddress(String address, JsonBean provinceBean, JsonBean.City cityBean, JsonBean.City.Area areaBean);

        void onAddress(String address, JsonBean.City.Area areaBean);
    }

    public interface OptionPickrtLinstener {
        void onOptionPicker(String item, int position);
    }

    /**
     * Receives the selected time already formatted with the pattern passed to showDateTimePicker.
     */
    public interface DateTimePickerLinstener {
        void onPickerItemSelect(String data, View v);
    }

    /**
     * 地址选择器,从0开始选，不带默认值
     *
     * @param context
     * @param addressPickerLinstener
     */
    public static void showAddressPicker(Context context, AddressPickerLinstener addressPickerLinstener) {
        //解析数据
        initJsonData(context);
        // Opens with every wheel at its first entry.
        getAddress(context, addressPickerLinstener);
    }

    /**
     * 具体到区的地址选择
     *
     * @param context
     * @param areaCode
     * @param addressPickerLinstener
     */
    public static void showAddressPicker(Context context, String areaCode, AddressPickerLinstener addressPickerLinstener) {
        //解析数据
        initJsonData(context);
        // The province code is the first two characters plus "0000", so areaCode "110105" gives
        // "110000". If nothing matches, position 0 is kept. areaCode needs at least four
        // characters, or the substring calls throw.
        int provincePos = 0;
        for (int i = 0; i < options1Items.size(); i++) {
            if (TextUtils.equals(options1Items.get(i).getCode(), (areaCode.substring(0, 2) + "0000"))) {
                provincePos = i;
                break;
            }
        }
        // The city code is the first four characters plus "00", so "110105" gives "110100". Only
        // the chosen province's cities are searched, and the position falls back to 0.
        int cityPos = 0;
        for (int i = 0; i < options1Items.get(provincePos).getCitylist().size(); i++) {
            if (TextUtils.equals(options1Items.get(provincePos).getCitylist().get(i).getCode(), (areaCode.substring(0, 4) + "00"))) {
                cityPos = i;
                break;
            }
        }
        // The area is matched on the full code, and with no match the first area is preselected.
        int areaPos = 0;
        for (int i = 0; i < options1Items.get(provincePos).getCitylist().get(cityPos).getArealist().size(); i++) {
            if (TextUtils.equals(options1Items.get(provincePos).getCitylist().get(cityPos).getArealist().get(i).getCode(), areaCode)) {
                areaPos = i;
                break;
            }
        }
        // These positions become the wheels' initial selection.
        getAddress(context, provincePos, cityPos, areaPos, addressPickerLinstener);
    }


    /**
     * 自定义 Picker
     *
     * @param context 上下文对象
     * @param data    数据源列表
     */
    public static OptionsPickerView showOptionPicker(Context context, final List<String> data, OptionPickrtLinstener optionPickrtLinstener) {
        // Hides the top activity's soft keyboard so it does not cover the picker.
        SoftKeyboardUtil.INSTANCE.hideSoftInput(AppManager.INSTANCE.getTopActivity());
        PickerUtil.optionPickrtLinstener = optionPickrtLinstener;
        optionsPickerView = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int options3, View v) {
                // option1 is the row index in data. The other two indexes are not used because
                // only one column is set.
                String content = data.get(option1);
                //返回的分别是三个级别的选中位置
                if (PickerUtil.optionPickrtLinstener != null) {
                    PickerUtil.optionPickrtLinstener.onOptionPicker(content, option1);
                }
            }
        })
                .setCancelColor(ContextCompat.getColor(context, R.color.color_999999))
                .setSubmitColor(ContextCompat.getColor(context, R.color.color_main))
                .setTitleBgColor(ContextCompat.getColor(context, R.color.color_F4F5F7))
                .setTextColorCenter(ContextCompat.getColor(context, R.color.color_666666))
                .setBackgroundId(0x99000000)
                .setDividerColor(ContextCompat.getColor(context, R.color.color_main))

                .build();

        // setNPicker loads one column with no linked second or third column. The picker comes back
        // unshown, so the caller must call show().
        optionsPickerView.setNPicker(data, null, null);
        return optionsPickerView;
    }

    /**
     * 时间选择器
     *
     * @param context
     * @param dateTimePickerLinstener
     * @param format                  格式
     * @param year                    是否显示年，以下依次为月、日、时、分、秒
     */
    public static TimePickerView showDateTimePicker(Context context, DateTimePickerLinstener dateTimePickerLinstener, final String format,
                                                    boolean year, boolean month, boolean day, boolean hours, boolean minutes, boolean seconds) {
        PickerUtil.dateTimePickerLinstener = dateTimePickerLinstener;
        //选中时间
        Calendar selectedDate = Calendar.getInstance();
        //设置开始时间
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 here is the first month and 11 below is the last,
        // making the range cover whole years at both ends. selectedDate starts at the current
        // time.
        startDate.set(1950, 0, 1);
        //设置结束时间
        Calendar endDate = Calendar.getInstance();
        endDate.set(2050, 11, 31);

        pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The Date is turned into text with the caller's pattern before the listener sees
                // it.
                if (PickerUtil.dateTimePickerLinstener != null) {
                    PickerUtil.dateTimePickerLinstener.onPickerItemSelect(getTime(date, format), v);
                }
            }
        })
                .setType(new boolean[]{year, month, day, hours, minutes, seconds})//年、月、日、时、分、秒是否显示
                .isCenterLabel(false)
                .setDividerColor(ContextCompat.getColor(context, R.color.color_main))
                .setContentTextSize(18)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setCancelColor(ContextCompat.getColor(context, R.color.color_999999))
                .setSubmitColor(ContextCompat.getColor(context, R.color.color_main))
                .setTitleBgColor(ContextCompat.getColor(context, R.color.color_F4F5F7))
                .setTextColorCenter(ContextCompat.getColor(context, R.color.color_333333))
                .setOutSideColor(0xFFFFFF)
                .setDecorView(null)
                .build();

        // Returned unshown; the caller is responsible for showing it.
        return pvTime;
    }

    /**
     * Creates a new SimpleDateFormat with the default locale on each call. For example, the
     * pattern "HH:mm" yields only hours and minutes. An invalid pattern makes the constructor
     * throw IllegalArgumentException.
     */
    private static String getTime(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * Runs on every address-picker call. options1Items is replaced by a fresh parse, while one
     * entry per province is added to options2Items and options3Items.
     */
    private static void initJsonData(Context context) {
        String JsonData = getJson(context, "city.json");
        options1Items = parseData(JsonData);
        for (int i = 0; i < options1Items.size(); i++) {
            //新建文字节点
            ArrayList<String> optionsName1 = new ArrayList<>();
            //新建二级
            ArrayList<ArrayList<String>> optionsCityItems = new ArrayList<>();
            // A province without a city list still adds its two empty lists, which keeps the three
            // collections index-aligned.
            if (options1Items.get(i).getCitylist() != null) {
                for (int c = 0; c < options1Items.get(i).getCitylist().size(); c++) {
                    //城市
                    String cityName = options1Items.get(i).getCitylist().get(c).getName() == null ?
                            "" :
                            options1Items.get(i).getCitylist().get(c).getName();
                    // A null city name is shown as an empty string instead of failing in the
                    // wheel.
                    optionsName1.add(cityName);
                    //新建文字节点
                    ArrayList<String> optionsAreaItems = new ArrayList<>();
                    if (options1Items.get(i).getCitylist().get(c).getArealist() == null || options1Items.get(i).getCitylist().get(c).getArealist().size() == 0) {
                        optionsAreaItems.add(""); //添加一个空，占位
                    } else {
                        for (int l = 0; l < options1Items.get(i).getCitylist().get(c).getArealist().size(); l++) {
                            JsonBean.City.Area aera = options1Items.get(i).getCitylist().get(c).getArealist().get(l);
                            String areaName = aera.getName();
                            optionsAreaItems.add(areaName);
                        }
                    }
                    //添加第三级
                    optionsCityItems.add(optionsAreaItems);
                }
            }
            //所有一级的下一级，一、二级联动的数据
            options2Items.add(optionsName1);
            //所有三级
            options3Items.add(optionsCityItems);
        }
    }

    /**
     * Lines are appended without separators. On IOException the stack trace is printed and
     * whatever was read up to that point is returned.
     */
    private static String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Gson converts each array element to a JsonBean. Any exception, such as text that is not a
     * JSON array, stops the loop and returns only the beans read up to that point.
     */
    private static ArrayList<JsonBean> parseData(String result) {//Gson解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return detail;
    }

    /**
     * 从0选择
     *
     * @param context
     */
    private static void getAddress(Context context, AddressPickerLinstener addressPickerLinstener) {
        PickerUtil.addressPickerLinstener = addressPickerLinstener;
        OptionsPickerView pvOptions = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                addressStr = "";
                // The three names are joined with single spaces, so province A, city B and area C
                // give "A B C". Only the area bean is passed, through the two-argument callback.
                String address = "";
                address += options1Items.get(options1).getPickerViewText() + " "
                        + options1Items.get(options1).getCitylist().get(option2).getName() + " "
                        + options1Items.get(options1).getCitylist().get(option2).getArealist().get(options3).getName();

                if (PickerUtil.addressPickerLinstener != null) {
                    PickerUtil.addressPickerLinstener.onAddress(address, options1Items.get(options1).getCitylist().get(option2).getArealist().get(options3));
                }
            }
        })
                .setTitleText("地址选择")//标题
                .setDividerColor(ContextCompat.getColor(context, R.color.color_main))//设置分割线的颜色
                .setTextColorCenter(ContextCompat.getColor(context, R.color.color_main))//设置选中项的颜色
                .setContentTextSize(18)//滚轮文字大小
                .setCancelColor(ContextCompat.getColor(context, R.color.color_999999))
                .setSubmitColor(ContextCompat.getColor(context, R.color.color_main))
                .build();
        // This loads linked three-level data, which relies on options2Items and options3Items
        // being index-aligned with options1Items.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }


    /**
     * 选取指定的位置
     *
     * @param context
     * @param provinceItem           默认选中的省
     * @param citylistItem           默认选中的城市
     * @param arealistItem           默认选中的区
     * @param addressPickerLinstener 选中地址回调
     */
    private static void getAddress(Context context, int provinceItem, int citylistItem, int arealistItem, AddressPickerLinstener addressPickerLinstener) {
        PickerUtil.addressPickerLinstener = addressPickerLinstener;

        OptionsPickerView pvOptions = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                addressStr = "";
                String address = "";
                // Here the names are concatenated with no separator, and the province, city and
                // area beans all go to the four-argument callback.
                address += options1Items.get(options1).getPickerViewText() + options1Items.get(options1).getCitylist().get(option2).getName() + options1Items.get(options1).getCitylist().get(option2).getArealist().get(options3).getName();
                if (PickerUtil.addressPickerLinstener != null) {
                    PickerUtil.addressPickerLinstener.onAddress(address, options1Items.get(options1), options1Items.get(options1).getCitylist().get(option2), options1Items.get(options1).getCitylist().get(option2).getArealist().get(options3));
                }
            }
        })
                .setTitleText("地址选择")//标题
                .setDividerColor(ContextCompat.getColor(context, R.color.color_main))//设置分割线的颜色
                .setTextColorCenter(ContextCompat.getColor(context, R.color.color_main))//设置选中项的颜色
                .setContentTextSize(18)//滚轮文字大小
                .setCancelColor(ContextCompat.getColor(context, R.color.color_999999))
                .setSubmitColor(ContextCompat.getColor(context, R.color.color_main))
                .build();
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        // Called after setPicker, once the wheels hold the data these indexes refer to.
        pvOptions.setSelectOptions(provinceItem, citylistItem, arealistItem);//默认选中
        pvOptions.show();
    }
}
