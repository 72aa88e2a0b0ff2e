/*
 * Android-side subclass of the constants AlertItem that adds no members.
 */
package com.renvebex.koshergator.common.android.models;

public class AlertItem extends com.renvebex.koshergator.common.constants.AlertItem {
}
