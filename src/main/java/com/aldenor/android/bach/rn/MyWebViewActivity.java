/*
 * Hosts one web page in a title-bar screen. onCreate reads the url from the intent, checks it,
 * gets a WebViewController from WebViewFactory and places the controller's view in R.id.content,
 * finishing at the first step that fails. The order matters: window flags are set in initConfig
 * before setContentView, views are looked up only after it, and the event-bus registration made
 * last is undone in onDestroy. Back presses step through the page's history before closing, and
 * two event-bus subscribers either close the screen or open a URL elsewhere.
 */
package com.aldenor.android.bach.rn;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldenor.android.bach.R;
import com.aldenor.android.bach.common.utils.EventBusHelper;
import com.bytedance.common.utility.Logger;
import com.bytedance.react.activity.BaseActivity;
import com.bytedance.react.utils.ImmersedStatusBarHelper;
import com.bytedance.react.utils.Tools;
import com.bytedance.react.wrapper.ReactWebViewModule;
import com.ss.android.messagebus.Subscriber;

public class MyWebViewActivity extends BaseActivity implements View.OnClickListener {

  private ViewGroup titleBar;
  private TextView backButton;
  private ImageView closeButton;
  private TextView titleView;
  /**
   * Code read by setOrientation: 1 requests portrait.
   */
  private int orientation = 1;
  protected WebViewController webViewController;
  protected boolean immersive;
  protected boolean statusBarTransparent;
  protected boolean finishOnBack;
  protected boolean hideBackButton;
  protected boolean keepCloseHidden;
  protected String url;
  protected String title = "";
  protected String statusBarTheme;
  protected String leftButtonType;
  protected String titleBarTheme;
  protected String backArrowPosition;
  protected boolean showHeader = true;

  public MyWebViewActivity() {
  }

  /**
   * Finishes without building the screen when the url is empty, when WebViewInfo.valueOf returns
   * null for it, when the factory returns no controller, or when the layout resource is missing.
   */
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    Logger.e("MyWebViewActivity", "oncreate");
    super.onCreate(savedInstanceState);
    this.url = this.getIntent().getStringExtra("url");
    this.showHeader = this.getIntent().getBooleanExtra("key_show_head", true);
    if (Tools.isEmpty(this.url)) {
      this.finish();
    } else if (ReactWebViewModule.WebViewInfo.valueOf(this.url) == null) {
      this.finish();
    } else {
      this.webViewController = WebViewFactory.INSTANCE.create(this, this.url);
      if (this.webViewController == null) {
        this.finish();
      } else {
        // Runs before setContentView so the fullscreen and translucent-navigation window flags are
        // in place before the content is inflated.
        this.initConfig();

        try {
          this.setContentView(this.getLayoutId());
          FrameLayout container = (FrameLayout)this.findViewById(R.id.content);
          container.addView(this.webViewController.getView());
        } catch (Resources.NotFoundException e) {
          e.printStackTrace();
          this.finish();
          return;
        }

        this.initViews();
        EventBusHelper.INSTANCE.register(this);
      }
    }
  }

  protected int getLayoutId() {
    return R.layout.fragment_webview;
  }

  /**
   * Only works after initViews has assigned titleView; before that titleView is null.
   */
  @Override
  public void setTitle(CharSequence title) {
    this.titleView.setText(title);
  }

  /**
   * The fixed white theme and back_arrow type make updateLeftButton pick the white back-arrow
   * drawable. The title falls back to the default string when the extra is absent or empty.
   */
  protected void initConfig() {
    this.titleBarTheme = "white";
    this.leftButtonType = "back_arrow";
    String titleStr = this.getIntent().getStringExtra("title");
    this.title = Tools.isEmpty(titleStr) ? this.getString(R.string.default_webview_title) : titleStr;
    // FLAG_TRANSLUCENT_NAVIGATION needs API 19, hence the guard. Setting statusBarTransparent here
    // later changes the choices in getImmersedStatusBarConfig.
    if (this.immersive) {
      if (Build.VERSION.SDK_INT >= 19) {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      }

      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      this.statusBarTransparent = true;
    }

    this.setOrientation(this.orientation);
  }

  /**
   * Maps 0 and any unknown value to 4 (sensor-driven), 1 to 1 (portrait) and 2 to 0 (landscape),
   * using the ActivityInfo screen-orientation values.
   */
  public void setOrientation(int screenOrientation) {
    switch(screenOrientation) {
      case 0:
        this.setRequestedOrientation(4);
        break;
      case 1:
        this.setRequestedOrientation(1);
        break;
      case 2:
        this.setRequestedOrientation(0);
        break;
      default:
        this.setRequestedOrientation(4);
    }

  }

  /**
   * Must run after setContentView, because every view is found in the inflated layout.
   */
  protected void initViews() {
    this.titleBar = (ViewGroup)this.findViewById(R.id.title_bar);
    this.backButton = (TextView)this.titleBar.findViewById(R.id.back_btn);
    this.closeButton = (ImageView)this.findViewById(R.id.close_all_webpage);
    this.titleView = (TextView)this.titleBar.findViewById(R.id.title);
    this.backButton.setOnClickListener(this);
    this.closeButton.setOnClickListener(this);
    if (this.hideBackButton) {
      this.backButton.setVisibility(View.GONE);
    }

    // With the header off, addRule(3, 0) clears the RelativeLayout BELOW rule on the content, so
    // it is no longer placed under the title bar. The cast assumes the content's parent is a
    // RelativeLayout; 8 is View.GONE.
    if (!this.showHeader) {
      this.titleBar.setBackgroundResource(android.R.color.transparent);
      this.setViewVisibility(this.titleView, 8);
      View contentView = this.findViewById(R.id.content);
      if (contentView instanceof FrameLayout) {
        ((RelativeLayout.LayoutParams)contentView.getLayoutParams()).addRule(3, 0);
      }
    }

    this.updateLeftButton();
    this.titleView.setText(this.title);
    // Hides the whole bar and tells the controller, so the page can react to the missing title
    // bar.
    if (!this.showHeader) {
      this.titleBar.setVisibility(View.GONE);
      if (this.webViewController != null) {
        this.webViewController.onTitleBarHidden();
      }
    }

  }

  /**
   * close and down_arrow make back finish the screen directly and hide the close button. A theme
   * other than black or white leaves the button's drawable unchanged.
   */
  private void updateLeftButton() {
    if ("back_arrow".equals(this.leftButtonType)) {
      if ("black".equals(this.titleBarTheme)) {
        this.backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.webview_left_back_style, 0, 0, 0);
      } else if ("white".equals(this.titleBarTheme)) {
        this.backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.while_webview_left_back_style, 0, 0, 0);
      }
    } else if ("close".equals(this.leftButtonType)) {
      this.finishOnBack = true;
      this.setViewVisibility(this.closeButton, 8);
      if ("black".equals(this.titleBarTheme)) {
        this.backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.titlebar_back_btn, 0, 0, 0);
      } else if ("white".equals(this.titleBarTheme)) {
        this.backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.white_title_bar_close, 0, 0, 0);
      }
    } else if ("down_arrow".equals(this.leftButtonType)) {
      this.finishOnBack = true;
      this.setViewVisibility(this.closeButton, 8);
      if ("black".equals(this.titleBarTheme)) {
        this.backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.titlebar_black_down_arrow_style, 0, 0, 0);
      } else if ("white".equals(this.titleBarTheme)) {
        this.backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.titlebar_white_down_arrow_style, 0, 0, 0);
      }
    }

  }

  private void setViewVisibility(View view, int visibility) {
    if (view != null) {
      view.setVisibility(visibility);
    }

  }

  public void onContentChanged() {
    super.onContentChanged();
    if (this.immersive && this.contentView != null) {
      this.contentView.setFitsSystemWindows(false);
    }

  }

  /**
   * A transparent status bar gets the fixed color constant and stops fitting system windows. Light
   * status-bar icons for the black theme need API 23, hence the guard. Any bar that is not
   * transparent is painted black.
   */
  protected ImmersedStatusBarHelper.ImmersedStatusBarConfig getImmersedStatusBarConfig() {
    ImmersedStatusBarHelper.ImmersedStatusBarConfig config = new ImmersedStatusBarHelper.ImmersedStatusBarConfig();
    if (this.statusBarTransparent) {
      config.setFitsSystemWindows(false).setStatusBarColor(838860800);
    }

    if (!Tools.isEmpty(this.statusBarTheme) && Build.VERSION.SDK_INT >= 23) {
      if ("black".equals(this.statusBarTheme)) {
        config.setIsUseLightStatusBar(true);
      } else if ("white".equals(this.statusBarTheme)) {
        config.setIsUseLightStatusBar(false);
      }
    }

    if (!this.statusBarTransparent) {
      config.setStatusBarColor(Color.BLACK);
    }

    return config;
  }

  protected void onResume() {
    super.onResume();
    if (this.webViewController != null) {
      this.webViewController.onResume();
    }

  }

  /**
   * With finishOnBack set, back simply closes. Otherwise it first tries the page history and
   * closes only when the controller reports nothing to go back to.
   */
  public void onBackPressed() {
    if (this.finishOnBack) {
      this.finish();
    } else {
      // getVisibility() != 0 means the close button is not VISIBLE. After 300 ms it is shown, but
      // only for a back_arrow button whose backArrowPosition is top_left.
      if (this.closeButton != null && this.closeButton.getVisibility() != 0 && !this.keepCloseHidden) {
        this.closeButton.postDelayed(new Runnable() {
          public void run() {
            if ("back_arrow".equals(MyWebViewActivity.this.leftButtonType) && "top_left".equals(MyWebViewActivity.this.backArrowPosition)) {
              MyWebViewActivity.this.closeButton.setVisibility(View.VISIBLE);
            }

          }
        }, 300L);
      }

      if (this.webViewController != null && this.webViewController.goBack()) {
        ;
      } else {
        this.finish();
      }
    }
  }

  /**
   * Undoes the registration made at the end of onCreate, so the bus stops delivering events to a
   * destroyed activity.
   */
  protected void onDestroy() {
    EventBusHelper.INSTANCE.unregister(this);
    super.onDestroy();
  }

  /**
   * Lets page script close the screen through an event-bus event.
   */
  @Subscriber
  private void onJsFinish(WebViewFinishEvent webViewFinishEvent) {
    this.finish();
  }

  /**
   * Sends the event's URL out as a browsable VIEW intent, so the system chooses which app opens
   * it.
   */
  @Subscriber
  private void openPages(OpenPageEvent bachHomeTabEvent) {
    Intent intent = new Intent("android.intent.action.VIEW");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.addCategory("android.intent.category.BROWSABLE");
    intent.setData(Uri.parse(bachHomeTabEvent.getUrl()));
    this.startActivity(intent);
  }

  /**
   * The back button goes through onBackPressed so the same history rules apply; the close button
   * finishes whatever the history holds.
   */
  public void onClick(View v) {
    if (v.getId() == R.id.back_btn) {
      this.onBackPressed();
    } else if (v.getId() == R.id.close_all_webpage) {
      this.finish();
    }

  }
}
