/*
 * Renders a list of plain strings as comment rows, putting each item's text into the tv_comment
 * view of adapter_comment_item.
 */
package com.solrolor.video.ui.home.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solrolor.video.R;

/**
 * Description: DES：评论Adapter
 */

public class CommentAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public CommentAdapter() {
        super(R.layout.adapter_comment_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_comment, item);
    }
}
