/*
 * Renders LessonModel items as rows of adapter_lesson_item, showing each lesson's id as its index
 * number and its name beside it.
 */
package com.solrolor.video.ui.home.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solrolor.video.R;
import com.solrolor.video.model.LessonModel;

/**
 * Description: DES：课节Adapter
 */

public class LessonAdapter extends BaseQuickAdapter<LessonModel, BaseViewHolder> {

    public LessonAdapter() {
        super(R.layout.adapter_lesson_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, LessonModel item) {
        // The id is shown as it is, so id 3 reads "3" whatever the row's position.
        helper.setText(R.id.tv_index, String.valueOf(item.id));
        helper.setText(R.id.tv_lesson_name, item.name);
    }
}
