/*
 * Trampoline for indexing launches: it passes the intent's data URI to MainActivity.startWithUrl
 * and then finishes itself. A null or empty URI starts MainActivity without a url extra.
 */
package com.belnonex.mobile_phone.atfsite.activity;

import android.content.Intent;
import android.os.Bundle;

import app.base.BaseActivity;
import util.Logger;

public class IndexAty extends BaseActivity {

    @Override
    protected void onCreateWithIntent(Bundle savedInstanceState, Intent intent) {
        super.onCreateWithIntent(savedInstanceState, intent);
        String url = intent.getDataString();
        Logger.i("Start from indexing,the URL is: " + url);
        MainActivity.startWithUrl(url, this);
        finish();
    }

}
