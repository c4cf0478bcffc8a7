/*
 * Shows the list of selectable languages with the saved choice marked. When a different entry is
 * tapped, the fragment saves it, applies the locale, and checks whether the layout direction
 * flipped. It then notifies language listeners and closes the screen. Views are built in initViews
 * and the adapter in onLoadData, so the RecyclerView exists before the adapter is attached.
 */
package com.brivanix.kuaiya.web.ui.multiLanguage;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.base.compat.LayoutUtils;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener.OnItemClickListener;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;
import com.brivanix.kuaiya.ws.component.fragment.recycler.ItemSizeCalculator;
import com.brivanix.kuaiya.ws.component.fragment.recycler.layoutManager.WsLinearLayoutManager;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView;

import java.util.ArrayList;

/**
 * 多语言切换页面
 */
public class MultiLanguageFragment extends BaseFragment {

  private TitleView titleView;
  private RecyclerView recyclerView;
  private LanguageAdapter adapter;
  /**
   * Snapshot of the saved language taken when the adapter is built; used to tell a real change
   * from a re-tap.
   */
  private String selectedLanguage;

  @Override
  public int getLayoutId() {
    return R.layout.fragment_multilanguage;
  }

  @Override
  public void initViews() {
    initTitleView();
    setupRecyclerView();
  }

  @Override
  public void onLoadData() {
    setupAdapter();
  }


  @Override
  protected void initTitleView() {
    titleView = getView().findViewById(com.omniashare.airpush.R.id.m4);
    titleView.setOnTitleViewListener(new TitleListenerAdapter() {
      @Override
      public void onBackClick() {
        getActivity().finish();
      }
    });
  }

  @Override
  protected void setupRecyclerView() {
    recyclerView = getView().findViewById(R.id.recyclerview);
    recyclerView.setLayoutManager(new WsLinearLayoutManager(getContext()));
    ItemSizeCalculator.Companion.addDivider(recyclerView, R.drawable.divider_recyclerview_black200);
  }

  @Override
  protected void setupAdapter() {
    selectedLanguage = LanguageManager.getInstance().getLanguage();
    adapter = new LanguageAdapter(getActivity());
    adapter.setData(getDataList());
    adapter.setSelectedItem(selectedLanguage);
    adapter.setOnItemClickListener(new OnItemClickListener<String>() {
      @Override
      public void onItemClick(View view, int position, String data) {
        // Tapping the entry that is already selected closes the screen without saving, applying or
        // notifying anything.
        if (!data.equals(selectedLanguage)) {
          adapter.setSelectedItem(data);

          // Saved before applying, so the preference already holds the new choice when listeners
          // react.
          LanguageManager.getInstance().setLanguage(data);

          //应用新语言前后各取一次，判断是否发生变化
          boolean wasRtl = LayoutUtils.Companion.isRtl();
          // The direction check must surround this call; reading isRtl after applying alone could
          // not tell whether it changed, for example when switching from English to Arabic.
          LanguageManager.applyLocale(data);
          boolean isRtlChanged = wasRtl != LayoutUtils.Companion.isRtl();
          EventLogger.logEvent("setting_multilanguage_switch");
          // Listeners receive true only when the direction actually flipped, for example Arabic to
          // Urdu gives false.
          LanguageChangeNotifier.getInstance().notifyLanguageChanged(isRtlChanged);
          getActivity().finish();
        } else {
          getActivity().finish();
        }
      }
    });
    recyclerView.setAdapter(adapter);
  }

  private ArrayList<String> getDataList() {
    ArrayList<String> arrayList = new ArrayList<>();
    //空字符串表示跟随系统
    arrayList.add("");
    arrayList.add("English");
    arrayList.add("Thailand");
    arrayList.add("Indonesia");
    arrayList.add("Arabic");
    arrayList.add("Urdu");
    arrayList.add("Perisan");
    arrayList.add("Burmese");
    arrayList.add("Chinese_TW");
    arrayList.add("Chinese_CN");
    return arrayList;
  }
}
