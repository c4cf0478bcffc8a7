/*
 * Lets the user pick how a QR share connects: WLAN, Wi-Fi hotspot or Wi-Fi Direct, coded 0, 1 and
 * 2. The current type arrives in an intent extra and is shown as selected. Rows the device cannot
 * support are hidden, and the remaining rows get their list position style. A new choice is
 * returned to the caller as a result under the same extra key, while re-picking the current type
 * just closes.
 */
package com.brivanix.kuaiya.web.ui.qrshare.way;

import android.content.Intent;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.application.LocationPermissionHelper;
import com.brivanix.kuaiya.web.ui.view.selectNetworkItem.SelectNetworkItemView;
import com.brivanix.kuaiya.ws.base.network.NetworkTypeHelper;
import com.brivanix.kuaiya.ws.base.network.wifiap.HotspotSupport;
import com.brivanix.kuaiya.ws.base.system.ActivityManagers;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class QrShareWayActivity extends BaseActivity {

  /**
   * Defaults to 0, the WLAN row, when the intent lacks the extra.
   */
  private int selectedNetworkType;

  private SelectNetworkItemView wlanItem;
  private SelectNetworkItemView wifiApItem;
  private SelectNetworkItemView wifiDirectItem;

  @Override
  protected void readIntentExtras() {
    Intent intent = getIntent();
    if (intent != null) {
      selectedNetworkType = intent.getIntExtra("intent_extra_network_type", 0);
    }
  }

  @Override
  public void initViews() {
    initTitleView();
    initNetworkItems();
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_qr_share_way;
  }

  @Override
  protected void initTitleView() {
    TitleView titleView = findViewById(com.omniashare.airpush.R.id.m4);
    titleView.setOnTitleViewListener(new TitleListenerAdapter() {
      @Override
      public void onBackClick() {
        finish();
      }
    });
  }

  private void initNetworkItems() {
    //wlan
    wlanItem = findViewById(R.id.itemview_wlan);
    wlanItem.setIcon(DrawableUtils.getTintedDrawable(R.drawable.vc_link_wlan, R.color.black_600));
    wlanItem.setOnClickListener(this);
    //wifiap
    wifiApItem = findViewById(R.id.itemview_wifiap);
    wifiApItem.setIcon(DrawableUtils.getTintedDrawable(R.drawable.vc_link_wifiap, R.color.black_600));
    wifiApItem.setOnClickListener(this);
    //wifidirect
    wifiDirectItem = findViewById(R.id.itemview_wifidirect);
    wifiDirectItem.setIcon(DrawableUtils.getTintedDrawable(R.drawable.vc_link_wifidirect, R.color.black_600));
    wifiDirectItem.setOnClickListener(this);

    // Selection is marked before unsupported rows are hidden, so a preselected row that later
    // hides stays selected but is not visible.
    selectItem(selectedNetworkType);

    boolean wifiApSupport = HotspotSupport.isSupported();
    boolean wifiDirectSupport = ActivityManagers.isWifiDirectSupported(this);

    if (!wifiApSupport) {
      wifiApItem.setVisibility(View.GONE);
    }
    if (!wifiDirectSupport) {
      wifiDirectItem.setVisibility(View.GONE);
    }
    // Adjusts the row style to the rows left visible: with only WLAN and hotspot, the hotspot row
    // becomes the list bottom; with WLAN alone, it becomes a single item. With both extra rows
    // supported, the layout's own types stand.
    if (wifiApSupport && !wifiDirectSupport) {
      wifiApItem.setType(getResources().getInteger(R.integer.itemview_list_bottom));
    } else if (!wifiApSupport && !wifiDirectSupport) {
      wlanItem.setType(getResources().getInteger(R.integer.itemview_single));
    }
  }

  //0: wlan, 1: wifiap, 2: wifidirect
  private SelectNetworkItemView getItemByType(int type) {
    switch (type) {
      case 0:
        return wlanItem;
      case 1:
        return wifiApItem;
      case 2:
        return wifiDirectItem;
    }
    // Any type other than 0, 1 or 2 yields null, and selectItem then marks nothing.
    return null;
  }

  private void clearSelection() {
    wlanItem.setSelected(false);
    wifiApItem.setSelected(false);
    wifiDirectItem.setSelected(false);
  }

  private void selectItem(int type) {
    SelectNetworkItemView itemByType = getItemByType(type);
    if (itemByType != null) {
      itemByType.setSelected(true);
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.itemview_wlan: {
        // WLAN and hotspot first pass through the location permission check, and the choice only
        // proceeds from its callback; Wi-Fi Direct skips that check.
        LocationPermissionHelper.INSTANCE.checkLocation(this, true, new Function0<Unit>() {
          @Override
          public Unit invoke() {
            chooseNetworkType(0);
            // The callback type is Kotlin's Function0<Unit>, so returning null satisfies it from
            // Java.
            return null;
          }
        });
        break;
      }
      case R.id.itemview_wifiap: {
        LocationPermissionHelper.INSTANCE.checkLocation(this, true, new Function0<Unit>() {
          @Override
          public Unit invoke() {
            chooseNetworkType(1);
            return null;
          }
        });
        break;
      }
      case R.id.itemview_wifidirect: {
        chooseNetworkType(2);
        break;
      }
    }
  }

  private void chooseNetworkType(int networkType) {
    // No setResult call here, so the caller receives Android's default canceled result and keeps
    // its current type.
    if (networkType == selectedNetworkType) {
      finish();
      return;
    }
    // The selection is redrawn before finishing so the tapped row shows as chosen while the screen
    // closes.
    clearSelection();
    selectItem(networkType);
    EventLogger.logEvent("qr_share_select_way", NetworkTypeHelper.getTypeName(networkType));

    Intent intent = new Intent();
    // Uses the same extra key that readIntentExtras reads, so the caller can pass the value
    // straight back when reopening this screen.
    intent.putExtra("intent_extra_network_type", networkType);
    setResult(RESULT_OK, intent);
    finish();
  }
}
