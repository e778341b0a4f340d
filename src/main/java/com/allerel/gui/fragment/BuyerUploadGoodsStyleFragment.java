/*
 * Lets the buyer pick goods styles from a tag list and hands the choice back to another screen.
 * The styles are fetched on the fragment's lazy load and become tags. Checking or unchecking a tag
 * adds or removes a matching BuyerGoodsUploadStyleList in selectedStyles. The commit button sends
 * that list through contentUpdateManager under the key set_style_finished and closes this
 * fragment.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.widget.TagView;
import com.allerel.gui.widget.tag.TagItem;
import com.allerel.manager.BuyerUploadManager;
import com.allerel.obj.BuyerGoodsUploadStyleList;

import java.util.ArrayList;
import java.util.List;

public class BuyerUploadGoodsStyleFragment extends BaseFragment implements View.OnClickListener{

    private BuyerUploadManager uploadManager;
    private TagView tagView;

     /**
      * Current selection in the order tags were checked; this list is the object sent on commit.
      */
     List<BuyerGoodsUploadStyleList> selectedStyles = new ArrayList<BuyerGoodsUploadStyleList>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        uploadManager = BuyerUploadManager.getInstance();
        uploadManager.init(getActivity(), databaseManager);
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        TitleViewBuilder builder = new TitleViewBuilder(hostContext);
        builder.titleResource(R.string.buyer_goods_type_setting).showRightButton().leftImage(R.mipmap.icon_arrow_left);

        View contentView = inflater.inflate(R.layout.fragment_buyer_upload_style, null);

        tagView = (TagView) contentView.findViewById(R.id.tag_view);
        tagView.setOnTagClickListener(new TagView.OnTagClickListener(){
            @Override
            public void onTagClick(TagItem tag, boolean checked) {
                if(checked){
                    selectedStyles.add(new BuyerGoodsUploadStyleList(tag.getId(),tag.getText()));
                }else{
                    // Removal builds a new object and relies on List.remove(Object), which finds
                    // the entry to drop through equals.
                    selectedStyles.remove(new BuyerGoodsUploadStyleList(tag.getId(),tag.getText()));
                }
            }
        });

        contentView.findViewById(R.id.special_setting_commit_button).setOnClickListener(this);

        return new RefreshLoadLayout(hostContext, builder.getTitleView(), contentView, null, null, null);
    }

    @Override
    protected boolean postLazyLoad() {
        uploadManager.getGoodsStyles(hostContext, new GoodsStyleListCallBack());
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.special_setting_commit_button:
                // An empty selection is refused with a toast and the screen stays open.
                if(selectedStyles.isEmpty()){
                    ToastUtils.showToastRes(R.string.input_goods_style);
                }else{
                    // The update is sent before popTopFragment removes this screen.
                    contentUpdateManager.notifyContentUpdate("set_style_finished", selectedStyles);
                    fragmentStack.popTopFragment();
                }
                break;
        }
    }

    private class GoodsStyleListCallBack extends FragmentNetRequestCallback{

        @Override
        protected void onSucceeded(ObjectContainer container) {
            // Tags are only added while the view has none, so a repeated response does not
            // duplicate them; layoutTags runs once after all are added.
            if(tagView.getTags().size() == 0){
                List<BuyerGoodsUploadStyleList> list = container.getValues();
                for(int i=0;i<list.size();i++){
                    TagItem tag = new TagItem(list.get(i).getGoodsStyleId(), list.get(i).getGoodsStyleName());
                    tagView.addTag(tag);
                }
                tagView.layoutTags();
            }
        }

        @Override
        protected void onFailed(HttpException httpException, String errtype, String errmsg) {

        }

        @Override
        protected Class getClassT() {
            return BuyerGoodsUploadStyleList.class;
        }
    }
}
