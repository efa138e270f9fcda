// Stand-in for TextBannerView (com.github.ChessLuo:TextBannerViewDemo): a tap on the shown line.
package com.superluo.textbannerlibrary.interfaces;

public interface ITextBannerItemClickListener {
    void onItemClick(String data, int position);
}
