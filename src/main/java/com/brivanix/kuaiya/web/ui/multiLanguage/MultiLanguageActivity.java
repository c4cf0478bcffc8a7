/*
 * Hosts the language picker screen by wrapping a MultiLanguageFragment under a fixed fragment tag.
 */
package com.brivanix.kuaiya.web.ui.multiLanguage;

import com.brivanix.kuaiya.ws.component.activity.wrapper.FragmentWrapperActivity;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;

/**
 * 切换语言页面
 */

public class MultiLanguageActivity extends FragmentWrapperActivity {
  @Override
  protected BaseFragment createFragment() {
    return new MultiLanguageFragment();
  }

  @Override
  protected String getFragmentTag() {
    return "MultiLanguageFragment";
  }
}
