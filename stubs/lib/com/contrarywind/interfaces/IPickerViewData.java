// Stand-in for Android-PickerView's wheel library (com.contrarywind:wheelview): an item that
// gives its own wheel text.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
