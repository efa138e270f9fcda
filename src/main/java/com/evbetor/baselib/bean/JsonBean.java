package com.evbetor.baselib.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * A province of the assets file city.json: its name and code, its cities, and each city's areas
 * (districts). The picker shows the province by its name.
 */
public class JsonBean implements IPickerViewData {

    private String name;
    private String code;
    private List<City> citylist;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public List<City> getCitylist() {
        return citylist;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class City {
        private String name;
        private String code;
        private List<Area> arealist;

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        public List<Area> getArealist() {
            return arealist;
        }

        public static class Area {
            private String name;
            private String code;

            public String getName() {
                return name;
            }

            public String getCode() {
                return code;
            }
        }
    }
}
