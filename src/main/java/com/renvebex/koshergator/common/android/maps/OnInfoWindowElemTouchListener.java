package com.renvebex.koshergator.common.android.maps;

import android.view.View;

/** Touch listener for a view inside a map info window; MapWrapperLayout passes it the touches. */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {
}
