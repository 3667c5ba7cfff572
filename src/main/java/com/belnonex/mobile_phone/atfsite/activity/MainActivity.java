/*
 * Hosts the site in a full-screen WebView that is built in onViewsReady, which also starts an
 * asynchronous version check. onCreateWithIntent and onNewIntent choose the page. An explicit url
 * extra is loaded as given, with HTTP auth set up when it contains the auth host; otherwise
 * getDefaultUrl builds the home URL or a push rich URL. latestUrl and launchedWithUrl record where
 * the current navigation began, and onKeyDown uses them to decide between going back, returning
 * home or letting the default back action run. The agreement dialog appears on every launch until
 * the user accepts it; refusing closes the activity and accepting may initialize push.
 */
package com.belnonex.mobile_phone.atfsite.activity;

import com.nifcloud.mbaas.core.NCMBException;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import com.belnonex.mobile_phone.atfsite.AtFwebSiteApplication;
import com.belnonex.mobile_phone.atfsite.R;

import app.base.BaseActivity;
import app.config.AppConfig;
import app.consent.AgreementDialogFragment;
import app.util.HttpTextLoader;
import util.Logger;
import app.util.PlayServicesUtil;
import app.util.PrefsUtil;
import app.util.PushUtil;
import app.util.UrlUtil;
import app.util.WebViewUtil;

import app.inject.LayoutResource;

@LayoutResource(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    private WebView webView;

    /**
     * Holds the URL that was last loaded on purpose, not links the user followed. It starts empty
     * so that the equals check in onNewIntent works before anything has loaded.
     */
    private String latestUrl = "";
    private AgreementDialogFragment protocolChecker;

    /**
     * Set while the current chain of pages began from an explicit url extra. In that state back
     * returns to the home page instead of leaving the app.
     */
    private boolean launchedWithUrl = false;

    public static final String INTENT_NAME_URL = "url";
    private static final String BUNDLE_KEY_PUSH_ID = "com.nifcloud.mbaas.PushId";
    private static final String BUNDLE_KEY_RICH_URL = "com.nifcloud.mbaas.RichUrl";
    private static final String AUTH_USER_NAME = "YOUR_AUTH_USER";
    private static final String AUTH_PASSWORD = "YOUR_AUTH_PASSWORD";
    /**
     * Must match the literal "launch_by_push" that NcmbActivity puts into the extras it forwards.
     */
    private static final String KEY_PUSH = "launch_by_push";

    private String getDefaultUrl(Intent intent) {
        // このIntentはPushから通知された場合
        String pushId = intent.getStringExtra(BUNDLE_KEY_PUSH_ID);

        // リッチURLを取得
        String richUrl = intent.getStringExtra(BUNDLE_KEY_RICH_URL);

        // 一度受け取ったデータは削除する
        intent.removeExtra(BUNDLE_KEY_PUSH_ID);
        intent.removeExtra(BUNDLE_KEY_RICH_URL);

        // Pushから通知された場合、かつ、リッチURLが設定されている場合、リッチURLを開く
        boolean launchByPush = pushId != null;
        // A rich URL is used only when a push id is present and the rich URL is non-empty. For
        // example, a push id with an empty rich URL falls back to the home URL. Removing both
        // extras earlier keeps a reused intent from being treated as a push a second time.
        if (!launchByPush || TextUtils.isEmpty(richUrl)) {
            richUrl = AppConfig.getHomeUrl();
            Logger.d("richUrl:" + richUrl);
        }

        Uri uri = UrlUtil.buildUri(this, richUrl, launchByPush);
        Logger.d("getDefaultUrl->richUrl:" + uri.toString());
        return uri.toString();
    }

    private void checkVersion() {

        HttpTextLoader.fetchTextAsync(AppConfig.getVersionUrl(), new HttpTextLoader.StringCallback() {
            @Override
            public void onResult(String result) {
                Logger.d("VersionCode is " + result);
                // The server version is compared with the fixed "6.0". "7.1" gives major 7 > 6,
                // which forces an update. "6.2" has an equal major and minor 2 > 0, so an optional
                // update is offered. "6.0" offers nothing. A one-character result such as "7"
                // fails the length check and is ignored, while "10" passes and forces an update.
                if (!TextUtils.isEmpty(result) && result.length() > 1) {
                    String[] webVersion = result.split("\\.");
                    String[] androidVersion = "6.0".split("\\.");
                    if (webVersion.length <= 0 || androidVersion.length <= 0) return;
                    try {
                        if (Integer.parseInt(webVersion[0]) > Integer.parseInt(androidVersion[0])) {
                            //バージョンアップする必要あり
                            showUpdateDialog(true);
                        } else if (Integer.parseInt(webVersion[0]) == Integer.parseInt(androidVersion[0])) {
                            if (webVersion.length > 1 && androidVersion.length > 1 && Integer.parseInt(webVersion[1]) > Integer.parseInt(androidVersion[1])) {
                                //更新したほうがいい
                                showUpdateDialog(false);
                            }
                        }
                    } catch (NumberFormatException e) {
                        Logger.w("NumberFormatException:" + e);
                    }
                }
            }
        });
    }

    private void openMarket(boolean fromForce) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        // The market: scheme opens the store app. If nothing resolves it, the https store page is
        // tried instead. If neither resolves, nothing is launched, but a forced update still
        // finishes the activity.
        marketIntent.setData(Uri.parse("market://details?id=" + this.getPackageName()));

        if (marketIntent.resolveActivity(getPackageManager()) == null) {
            // ブラウザでストアのページを表示する
            marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName()));
            if (marketIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(marketIntent);
            }
        } else {
            // ストアアプリを起動し、アプリのページを表示する
            startActivity(marketIntent);
        }
        if (fromForce) finish();
    }

    private static void onAgreementCallback(NCMBException exception) {
        // DO nothing !
    }

    /**
     * The agreement is stored before the dialog is dismissed, so later launches skip the dialog.
     * Push is initialized only when Play services are enabled, and the callback ignores any error
     * it receives.
     */
    private void onProtocolAccepted() {
        PrefsUtil.setAgreed(this);
        protocolChecker.dismiss();

        // Google Playが有効な場合のみ、Pushを初期化します
        if (PlayServicesUtil.isGooglePlayServiceEnabled(this)) {
            PushUtil.initialize(AtFwebSiteApplication.getInstance(), MainActivity::onAgreementCallback, false);
        }
    }

    private void onProtocolRefused() {
        Logger.d("User refused to use protocol.");
        finish();
    }

    private void loadUrlFromIntent(Intent intent) {
        String defaultUrl = getDefaultUrl(intent);
        // Loading stops before the new URL is requested. Setting latestUrl makes this page the
        // starting point that onKeyDown compares against.
        webView.stopLoading();
        webView.loadUrl(defaultUrl);
        webView.clearHistory();
        latestUrl = defaultUrl;
    }

    private void setupHttpAuth() {
        // Saved credentials are cleared and then the configured pair is stored for the auth host.
        // The client set below replaces the one set in onViewsReady, and it cancels auth requests
        // from any other host.
        WebViewDatabase.getInstance(this).clearHttpAuthUsernamePassword();
        webView.setHttpAuthUsernamePassword(AppConfig.getAuthHost(), AppConfig.getAuthHost(), AUTH_USER_NAME, AUTH_PASSWORD);
        webView.setWebViewClient(new WebViewUtil.AppWebViewClient() {
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                if (!isAuthHost(host)) {
                    Logger.w("HTTP auth request from other host: " + host + ", with realm = " + realm);
                    handler.cancel();
                    return;
                }
                String[] userData = view.getHttpAuthUsernamePassword(host, realm);

                handler.proceed(AUTH_USER_NAME, AUTH_PASSWORD);

                if (userData != null && userData.length == 2) {
                    // The stored credentials are sent to the server which either accepts or rejects them
                    handler.proceed(userData[0], userData[1]);
                } else {
                    Logger.w("Could not find username/password for domain: " + host + ", with realm = " + realm);
                }
            }
        });
    }

    /**
     * Host matching ignores case, and a null host or an unset auth host never matches.
     */
    private static boolean isAuthHost(String host) {
        String authHost = AppConfig.getAuthHost();
        return host != null && authHost != null && host.equalsIgnoreCase(authHost);
    }

    private void showProtocolDialog() {
        // protocolChecker is reassigned on every call, so onProtocolAccepted and
        // onConfigurationChanged always act on the newest dialog.
        protocolChecker = AgreementDialogFragment.showDialog(getSupportFragmentManager(),
                this::onProtocolAccepted, this::onProtocolRefused);
    }

    /**
     * A forced update uses the must_update message, cannot be cancelled, and finishes the activity
     * from either button. An optional update can be cancelled and only dismisses.
     */
    private void showUpdateDialog(boolean forceUpdate) {
        String confirm = getString(R.string.yes), cancel = getString(R.string.no),
                content = getString(R.string.option_update);
        if (forceUpdate) {
            content = getString(R.string.must_update);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(content).setCancelable(!forceUpdate);
        builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {//确定按钮的响应事件
            public void onClick(DialogInterface dialog, int which) {
                openMarket(forceUpdate);
                dialog.dismiss();
                if (forceUpdate) MainActivity.this.finish();
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {  //取消按钮的响应事件
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (forceUpdate) MainActivity.this.finish();
            }
        });
        builder.show();
    }

    /**
     * A null or empty url adds no extra, so onCreateWithIntent takes the getDefaultUrl path
     * instead.
     */
    public static void startWithUrl(String url, Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        if (!TextUtils.isEmpty(url)) {
            Logger.d("url is:" + url);
            intent.putExtra(INTENT_NAME_URL, url);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreateWithIntent(Bundle savedInstanceState, Intent intent) {
        super.onCreateWithIntent(savedInstanceState, intent);

        boolean launchByPush = intent.getBooleanExtra(KEY_PUSH, false);
        Logger.d("TAG initData():" + launchByPush);
        // Here the launch_by_push flag is only logged. A url extra is loaded as given, and
        // getDefaultUrl is bypassed.
        if (intent.hasExtra(INTENT_NAME_URL)) {
            //通过URL启动
            String currentUrl = intent.getStringExtra(INTENT_NAME_URL);
            Logger.d("TAG initData() currentUrl :" + currentUrl);
            latestUrl = currentUrl;
            launchedWithUrl = true;
            if (latestUrl.contains(AppConfig.getAuthHost())) {
                setupHttpAuth();
            }
            webView.loadUrl(currentUrl);
        } else {
            //启动App进入
            Logger.d("TAG initData() with out INTENT_NAME_URL");
            loadUrlFromIntent(intent);
        }

        // The agreement dialog is shown after the page load has started, so the page loads behind
        // it.
        if (!PrefsUtil.isAgreed(this)) {
            showProtocolDialog();
        }
    }

    @Override
    protected void onViewsReady() {
        // The version check runs before the WebView exists; its callback only shows dialogs and
        // never touches webView.
        checkVersion();

        super.onViewsReady();

        // webView is assigned only here. onCreateWithIntent, onNewIntent and onKeyDown use it
        // without a null check.
        webView = new WebView(this);
        webView = WebViewUtil.configure(webView);

        webView.setWebViewClient(new WebViewUtil.AppWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });

        // Together these settings allow pinch zoom but hide the on-screen zoom buttons.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        addContentView(webView, params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // On a rotation, a dialog that is still showing is dismissed and a new one is shown, so
        // protocolChecker points to the new instance.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
            case Configuration.ORIENTATION_PORTRAIT:
                if (protocolChecker != null && protocolChecker.isAdded()) {
                    protocolChecker.dismiss();
                    showProtocolDialog();
                }
                break;
            default:
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is released before the base class tears down the activity.
        WebViewUtil.release(webView);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//覆写返回键退出的方法
            Logger.d("KEYCODE_BACK:" + launchedWithUrl + "::" + webView.canGoBack());
            // After a url launch, back always consumes the event. It returns to home and clears
            // the flag when the user is on the launched page or has no history; otherwise it steps
            // back one page.
            if (launchedWithUrl) {
                if (latestUrl.equals(webView.getUrl()) || !webView.canGoBack()) {
                    latestUrl = AppConfig.getHomeUrl();
                    webView.stopLoading();
                    webView.loadUrl(AppConfig.getHomeUrl());
                    webView.clearHistory();
                    launchedWithUrl = false;
                } else if (webView.canGoBack()) {
                    webView.goBack();
                }
                return true;
            } else if (webView.canGoBack()) {
                String webViewUrl = webView.getUrl();
                String currentUrl = webViewUrl;
                // A trailing slash is dropped before comparing, so a home URL ending in "/"
                // matches a latestUrl without it.
                if (webViewUrl.endsWith("/")) {
                    currentUrl = webViewUrl.substring(0, webView.getUrl().length() - 1);
                }
                // If the user is on the home page that was loaded last, the event falls through to
                // super, which runs the default back action.
                if (!latestUrl.equals(AppConfig.getHomeUrl()) || !currentUrl.equals(latestUrl)) {
                    //未在Home
                    webView.goBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without a url reload only when they carry the push flag; other intents leave the
        // current page alone.
        boolean launchByPush = intent.getBooleanExtra(KEY_PUSH, false);
        Logger.d("TAG onNewIntent():" + launchByPush);
        if (intent.hasExtra(INTENT_NAME_URL)) {
            //通过URL启动
            String currentUrl = intent.getStringExtra(INTENT_NAME_URL);
            Logger.d("TAG onNewIntent::currentUrl is " + currentUrl);
            //如果latestUrl是当前URL就不再跳转
            if (!latestUrl.equals(currentUrl)) {
                // A url equal to latestUrl is ignored, which keeps a repeated intent from
                // reloading the page and wiping its history.
                Logger.d("TAG onNewIntent latestUrl =>" + latestUrl);
                webView.stopLoading();
                webView.clearHistory();
                latestUrl = currentUrl;
                launchedWithUrl = true;
                if (latestUrl.contains(AppConfig.getAuthHost())) {
                    setupHttpAuth();
                }
                webView.loadUrl(currentUrl);
            } else {
                Logger.d("TAG latestUrl = currentUrl");
            }
        } else {
            //启动App进入
            Logger.d("TAG onNewIntent without INTENT_NAME_URL");
            if (launchByPush) {
                loadUrlFromIntent(intent);
            }

        }
    }

}
